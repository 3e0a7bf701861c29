/*
 * Event telling listeners whether the source item should be shown or hidden.
 */
package garriRel.Events;

import java.util.EventObject;

public class ItemVisibleEvent extends EventObject {
	private final boolean show;

	public ItemVisibleEvent(Object source, boolean show) {
		super(source);
		this.show = show;
	}

	public boolean needsToBeShow() {
		return show;
	}
}
