/*
 * Objects enter through push and leave through either release, with lookups going by the request's
 * equals and hashCode. The map is synchronized, so each single call is atomic across threads.
 */
package garriRel.ContentCenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of the objects ContentCenter produced, keyed by their request. Releasing an object
 * only forgets it: bitmaps are not recycled, as views may still show them.
 */
public class CacheManager extends FilesystemManager {
	private final Map<ContentRequest, Object> cache = Collections.synchronizedMap(new HashMap<ContentRequest, Object>());

	protected CacheManager() {
	}

	/** The cached object, or null. */
	public Object get(ContentRequest request) {
		return cache.get(request);
	}

	/** Keeps obj unless it is null or state is NOCACHE. */
	public void push(ContentRequest request, Object obj, ContentRequest.CacheStates state) {
		if (obj != null && state != ContentRequest.CacheStates.NOCACHE) cache.put(request, obj);
	}

	public void release(ContentRequest request) {
		cache.remove(request);
	}

	/** Forgets every entry holding obj. */
	public void release(Object obj) {
		synchronized (cache) {
			// Matches by identity, so an equal but distinct object stays; the map lock is held so
			// no put interleaves with the scan.
			cache.values().removeIf(value -> value == obj);
		}
	}
}
