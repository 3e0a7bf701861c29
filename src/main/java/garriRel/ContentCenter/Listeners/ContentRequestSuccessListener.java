/*
 * Told of a finished request along with the FileSpecs that FilesystemManager reports for it.
 */
package garriRel.ContentCenter.Listeners;

import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.FilesystemManager;

public interface ContentRequestSuccessListener {
	public void onContentRequestSuccessListener(ContentRequest request, FilesystemManager.FileSpecs specs);
}
