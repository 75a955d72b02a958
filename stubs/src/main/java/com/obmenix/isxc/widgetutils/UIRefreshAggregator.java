/* Stand-in for the client's widget library: folds bursts of refresh requests into one run of a task. */
package com.obmenix.isxc.widgetutils;

import java.util.Timer;
import java.util.TimerTask;

public class UIRefreshAggregator {
	private final long delayMillis;
	private final Runnable task;
	private final Timer timer;
	private boolean scheduled;

	/**
	 * delay is in tenths of a second; the second and third numbers are not used. The task runs on a
	 * daemon timer thread called name.
	 */
	public UIRefreshAggregator(int delay, int unused1, int unused2, String name, Runnable task) {
		this.delayMillis = delay * 100L;
		this.task = task;
		this.timer = new Timer(name, true);
	}

	/** The first call schedules one run after the delay; calls before that run join it. */
	public synchronized void execute() {
		if (scheduled) {
			return;
		}
		scheduled = true;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (UIRefreshAggregator.this) {
					scheduled = false;
				}
				task.run();
			}
		}, delayMillis);
	}
}
