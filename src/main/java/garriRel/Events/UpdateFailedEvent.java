/*
 * Event with only a source, marking an update that failed.
 */
package garriRel.Events;

import java.util.EventObject;

public class UpdateFailedEvent extends EventObject {

	public UpdateFailedEvent(Object source) {
		super(source);
	}
}
