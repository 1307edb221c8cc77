package com.valnetix.util.android;

/**
 * Work for GUITaskQueue: executeNonGuiTask runs off the main thread, then after_execute, or
 * onFailure with what it threw, runs on the main thread.
 */
public interface GUITask {
	void executeNonGuiTask() throws Exception;

	void after_execute();

	void onFailure(Throwable exception);
}
