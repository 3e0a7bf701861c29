/*
 * Kinds of content a request can ask for, used to recognise local urls by prefix, to keep app
 * resources from being downloaded and to check a server's Content-Type. IMAGE, JPEG, PNG and
 * BITMAP all accept any image type; UNKNOWNTYPE and the local-only kinds accept anything.
 */
package garriRel.ContentCenter;

import java.util.Locale;

public enum MIME {
	IMAGE, JPEG, PNG, BITMAP, PDF, JSON, HTML, TEXT, XML, TYPEFACE, DRAWABLE, UNKNOWNTYPE;

	/**
	 * Prefix of the local urls of this kind ("drawable" for "drawable://splash"); "" for
	 * UNKNOWNTYPE, which every url starts with.
	 */
	public String getUrlType() {
		return this == UNKNOWNTYPE ? "" : name().toLowerCase(Locale.ROOT);
	}

	/** Resources of the app itself, never downloaded. */
	public boolean isOnlyLocal() {
		return this == DRAWABLE || this == TYPEFACE;
	}

	/**
	 * Whether a server's Content-Type fits this kind; parameters such as ";charset=utf-8" and case
	 * are ignored, and a missing type (null) is accepted.
	 */
	public boolean isValid(String contentType) {
		if (contentType == null) return true;
		// Example: "Text/HTML; charset=UTF-8" becomes "text/html", which HTML and TEXT accept and
		// JSON rejects.
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		switch (this) {
			case IMAGE:
			case JPEG:
			case PNG:
			case BITMAP:
				return type.startsWith("image/");
			case PDF:
				return type.equals("application/pdf");
			case JSON:
				return type.matches("(application|text)/(json|javascript)|text/plain");
			case HTML:
				return type.equals("text/html");
			case TEXT:
				return type.startsWith("text/");
			case XML:
				return type.matches("(text|application)/xml|[^/]+/[^/]+\\+xml");
			default:
				return true;
		}
	}
}
