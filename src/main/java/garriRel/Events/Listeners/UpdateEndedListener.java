/*
 * Receives the end of an update, through one method for success and one for failure.
 */
package garriRel.Events.Listeners;

import garriRel.Events.UpdateFailedEvent;
import garriRel.Events.UpdateSucceededEvent;

public interface UpdateEndedListener {
	void onUpdateSucceeded(UpdateSucceededEvent e);
	void onUpdateFailed(UpdateFailedEvent e);
}
