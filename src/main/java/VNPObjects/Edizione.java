/*
 * Immutable record of one edition of a heading: its key, label, thumbnail url, owning Testata, an
 * owned flag and the raw JSON of its sections. Only the two Thumbable getters turn a null label or
 * url into ""; every other getter returns its field exactly as the constructor received it.
 */
package VNPObjects;

public class Edizione implements Thumbable {

	private final String key;
	private final String label;
	private final String thumbUrl;
	private final Testata heading;
	private final boolean owned;
	/** JSON array text of {"dir":..}, or null when the edition lists no sections. */
	private final String jsonAvailableSections;

	public Edizione(String key, String label, String thumbUrl, Testata heading, boolean owned, String jsonAvailableSections) {
		this.key = key;
		this.label = label;
		this.thumbUrl = thumbUrl;
		this.heading = heading;
		this.owned = owned;
		this.jsonAvailableSections = jsonAvailableSections;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		return label == null ? "" : label;
	}

	@Override
	public String getThumbUrl() {
		return thumbUrl == null ? "" : thumbUrl;
	}

	public Testata getHeading() {
		return heading;
	}

	public boolean isOwned() {
		return owned;
	}

	public String getJsonAvailableSections() {
		return jsonAvailableSections;
	}
}
