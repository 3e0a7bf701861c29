/*
 * Event telling ConnectionStateChangedListener whether the connection is now up.
 */
package garriRel.Events;

import java.util.EventObject;

public class ConnectionStateChangedEvent extends EventObject {
	private final boolean connected;

	public ConnectionStateChangedEvent(Object source, boolean connected) {
		super(source);
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}
}
