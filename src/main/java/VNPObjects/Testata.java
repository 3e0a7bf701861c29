/*
 * Heading value whose identity is its directory alone: equals and hashCode both read only
 * directory, so a label-less wrapper from getWrappedTestata finds the labelled instance in a map
 * or list. Two null directories compare equal.
 */
package VNPObjects;

/**
 * Una testata (heading). Due testate sono uguali quando hanno la stessa directory.
 */
public class Testata {

	private final String directory;
	private final String label;

	public Testata(String directory, String label) {
		this.directory = directory;
		this.label = label;
	}

	/** A Testata holding only the directory, used as a lookup key. */
	public static Testata getWrappedTestata(String directory) {
		return new Testata(directory, null);
	}

	public String getDirectory() {
		return directory;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Testata && java.util.Objects.equals(directory, ((Testata) obj).directory);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(directory);
	}
}
