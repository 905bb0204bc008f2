package com.draratro.evc.app.launcher.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TaskScheduler is a simple clock driven scheduling for simplifying scheduling.<br>
 * Timer and scheduled task are kick asynchronize.
 *
 */
public class TaskScheduler {
	private final String tag = this.getClass().getSimpleName();

	/**
	 * In message what value.
	 */
	private final int messageWhat = 1;

	/**
	 * Handler that forwards onTrigger() call to it's owner thread.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case messageWhat:
				// msg.obj is the counter that ticked. onTrigger runs on the looper of the thread
				// that constructed this scheduler, not on the timer thread.
				TickCounter task = (TickCounter) msg.obj;
				task.onTrigger();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds counters for timer tasks.
	 */
	private ArrayList<TickCounter> counters;

	/**
	 * Handler to be delivered to Timer thread and send a timer event to caller thread.
	 */
	private Handler handler;

	/**
	 * Timer task.
	 */
	private TimerTask timerTask;

	/**
	 * Timer to generate tick.
	 */
	private Timer timer;

	/**
	 * Tick runnables that have been posted but have not yet run. stop() removes them from the
	 * handler.
	 */
	ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

	/**
	 * Default constructor.
	 */
	public TaskScheduler() {
	}

	/**
	 * Finds TickCounter by it's id.
	 *
	 * @param id	Tick counter's id.
	 *
	 * @return The TickCounter instance if the id exists;
	 *         Otherwise, return null.
	 */
	public TickCounter findCounter(final int id) {
		TickCounter task = null;

		// counters is created only in start(), so findCounter, addCounter and removeCounter must
		// not be called before it.
		synchronized (this.counters) {
			for (TickCounter i : this.counters) {
				if (id == i.getId()) {
					task = i;
					break;
				}
			}
		}

		return task;
	}

	public void stop() {
		synchronized (pendingRunnables) {
			for (Runnable i : pendingRunnables) {
				handler.removeCallbacks(i, null);
			}
			pendingRunnables.clear();
			handler = null;
		}
		// Drops onTrigger messages that are queued but not yet delivered.
		messageHandler.removeMessages(messageWhat);

		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timer.purge();
			this.timer.cancel();
			this.timerTask = null;
		}
	}

	/**
	 * Creates Timer that generates timer event periodically and executes on the caller thread.
	 *
	 * @param h	Token to be delivered to the caller thread.
	 */
	public void start(final Handler h) {
		/* Creates a TimerTask to deliver to the caller. */
		this.handler = h;
		// Each start replaces the list, so counters added before a restart are dropped.
		this.counters = new ArrayList<TickCounter>();
		this.timer = new Timer();
		// The timer fires at once and then every 200 ms, which matches the divisor TickCounter
		// uses for its threshold.
		this.timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts this runnable. Ticking and expiry happen on the
				// thread of the given handler.
				Runnable deliverable = new Runnable() {
					@Override
					public void run() {
						synchronized (pendingRunnables) {
							// Once it runs, the runnable no longer needs to be removed by stop().
							pendingRunnables.remove(this);
						}
						if (counters != null) {
							synchronized (counters) {
								// Expired counters are collected and removed after the loop,
								// because removing inside the for-each would throw
								// ConcurrentModificationException.
								ArrayList<TickCounter> removables = new ArrayList<TickCounter>();
								for (TickCounter c : counters) {
									// Triggers listener
									if (c.tick()) {
										// arg1 carries the counter id and obj carries the counter
										// itself.
										Message msg = messageHandler
												.obtainMessage(messageWhat,
														c.getId(), 0, c);
										msg.sendToTarget();
									}
									if (c.isExpired()) {
										removables.add(c);
									}
								}
								if (!removables.isEmpty()) {
									counters.removeAll(removables);
								}
							}
						}
					}
				};

				synchronized (pendingRunnables) {
					if (handler != null) {
						handler.post(deliverable);
						pendingRunnables.add(deliverable);
					}
				}
			}
		};

		/* Ticks every 200 ms */
		this.timer.schedule(this.timerTask, 0, 200);
	}

	/**
	 * Adds tick counter.
	 *
	 * @param task	Tick counter.
	 *
	 * @see com.draratro.evc.app.launcher.util.TickCounter
	 */
	public void addCounter(final TickCounter task) {
		synchronized (this.counters) {
			this.counters.add(task);
		}
	}

	/**
	 * Remove tick counter.
	 *
	 * @param task	Tick counter.
	 *
	 * @see com.draratro.evc.app.launcher.util.TickCounter
	 */
	public void removeCounter(final TickCounter task) {
		synchronized (this.counters) {
			this.counters.remove(task);
		}
	}
}
