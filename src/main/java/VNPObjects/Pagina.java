/*
 * Immutable page of an Edizione, identified by its page number and shown through its own thumbnail
 * url; the number is kept as passed, with no range check.
 */
package VNPObjects;

public class Pagina implements Thumbable {

	private final Edizione edizione;
	private final int pageNumber;
	private final String thumbUrl;

	public Pagina(Edizione edizione, int pageNumber, String thumbUrl) {
		this.edizione = edizione;
		this.pageNumber = pageNumber;
		this.thumbUrl = thumbUrl;
	}

	public Edizione getEdizione() {
		return edizione;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	@Override
	public String getThumbUrl() {
		return thumbUrl == null ? "" : thumbUrl;
	}

	/** CarouselThumb labels a page "<edition label> P. <n>" itself. */
	@Override
	public String getLabel() {
		return "";
	}
}
