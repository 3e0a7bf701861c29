/*
 * Callback for ConnectionStateChangedEvent, which tells whether the connection is up.
 */
package garriRel.Events.Listeners;

import garriRel.Events.ConnectionStateChangedEvent;

public interface ConnectionStateChangedListener {
	void connectionStateChanged(ConnectionStateChangedEvent e);
}
