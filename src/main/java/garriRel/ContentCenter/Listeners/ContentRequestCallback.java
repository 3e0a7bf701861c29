package garriRel.ContentCenter.Listeners;

/**
 * Marker of the callbacks ContentCenter hands the downloaded content to; the request's MIME tells
 * which one it is.
 */
public interface ContentRequestCallback {
}
