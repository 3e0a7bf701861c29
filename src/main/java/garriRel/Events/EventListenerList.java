/*
 * Synchronized flat list of (class, listener) pairs: add appends, remove drops the first pair
 * matching both by identity, and readers iterate a snapshot.
 */
package garriRel.Events;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners stored as pairs: the class they listen as, then the listener.
 */
public class EventListenerList {
	private final List<Object> list = new ArrayList<Object>();

	public synchronized void add(Class<?> type, Object listener) {
		list.add(type);
		list.add(listener);
	}

	public synchronized void remove(Class<?> type, Object listener) {
		for (int i = 0; i < list.size(); i += 2) {
			if (list.get(i) == type && list.get(i + 1) == listener) {
				// The listener goes first so index i still holds its class when that is removed.
				list.remove(i + 1);
				list.remove(i);
				return;
			}
		}
	}

	/** A copy: class at even indexes, its listener right after. */
	public synchronized Object[] getListenerList() {
		return list.toArray();
	}
}
