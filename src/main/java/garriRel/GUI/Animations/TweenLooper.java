/*
 * Singleton whose thread starts on the first getInstance call; addGroup appends under the monitor
 * and wakes it. Each pass copies the list under the lock and updates outside it, so addGroup never
 * waits on a tween, then drops finished groups.
 */
package garriRel.GUI.Animations;

import java.util.ArrayList;
import java.util.List;

import aurelienribon.tweenengine.TweenGroup;

/**
 * One daemon thread that steps every added group about every 16 ms until it is finished.
 */
public class TweenLooper implements Runnable {
	private static final int STEP_MS = 16;

	private static TweenLooper instance = null;
	private final List<TweenGroup> groups = new ArrayList<TweenGroup>();

	private TweenLooper() {
		Thread thread = new Thread(this, "TweenLooper");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized TweenLooper getInstance() {
		if (instance == null) instance = new TweenLooper();
		return instance;
	}

	public synchronized void addGroup(TweenGroup group) {
		groups.add(group);
		notify();
	}

	@Override
	public void run() {
		long last = System.currentTimeMillis();
		try {
			while (true) {
				List<TweenGroup> current;
				synchronized (this) {
					while (groups.isEmpty()) {
						wait();
						// Resetting the clock after waking keeps idle time out of the first delta,
						// which is about 0 ms instead of the whole wait.
						last = System.currentTimeMillis();
					}
					current = new ArrayList<TweenGroup>(groups);
				}
				long now = System.currentTimeMillis();
				for (TweenGroup group : current) {
					group.update((int) (now - last));
					if (group.isFinished()) {
						synchronized (this) {
							groups.remove(group);
						}
					}
				}
				last = now;
				Thread.sleep(STEP_MS);
			}
		} catch (InterruptedException e) {
			// daemon thread: ends with the process
		}
	}
}
