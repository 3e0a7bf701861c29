/*
 * Hook to rewrite a request url before it is opened.
 */
package garriRel.ContentCenter.Listeners;

public interface ContentRequestPreparseUrl {
	/** Returns the url to open in place of the given one. */
	public String preparseUrl(String url);
}
