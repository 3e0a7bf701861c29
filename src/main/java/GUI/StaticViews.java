/*
 * The fixed set of four built-in tab kinds.
 */
package GUI;

/**
 * The static tabs NavigationBar can show; any other ID needs Type "web".
 */
public enum StaticViews {
	HOME, RICERCA, PREFERITI, PLUS
}
