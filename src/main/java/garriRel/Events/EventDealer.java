/*
 * Implementing it gives a class access to the shared listener list.
 */
package garriRel.Events;

/**
 * An interface field is static: every EventDealer shares this one list.
 */
public interface EventDealer {
	EventListenerList listenersList = new EventListenerList();
}
