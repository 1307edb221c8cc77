/*
 * Queues GUITasks on one shared background thread and hands each outcome back to the main looper:
 * after_execute on success, onFailure with the thrown exception otherwise. With a single thread,
 * each task's background work ends before the next one starts.
 */
package com.valnetix.util.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs GUITasks one at a time on a background thread, in the order they are added.
 */
public class GUITaskQueue {
	private static final GUITaskQueue INSTANCE = new GUITaskQueue();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static GUITaskQueue getInstance() {
		return INSTANCE;
	}

	public void addTask(final GUITask task) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					task.executeNonGuiTask();
				} catch (final Throwable exception) {
					mainHandler.post(new Runnable() {
						public void run() {
							task.onFailure(exception);
						}
					});
					// Skips after_execute, so each task gets exactly one of the two callbacks.
					return;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						task.after_execute();
					}
				});
			}
		});
	}
}
