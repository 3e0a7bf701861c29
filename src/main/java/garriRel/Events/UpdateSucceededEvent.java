/*
 * Event with only a source, marking an update that succeeded.
 */
package garriRel.Events;

import java.util.EventObject;

public class UpdateSucceededEvent extends EventObject {

	public UpdateSucceededEvent(Object source) {
		super(source);
	}
}
