/*
 * Each task marks itself RUNNING, runs its setup synchronously, then queues its work on one
 * executor thread shared by every task. The result is posted to the main looper, where the state
 * becomes FINISHED just before onPostExecute receives it.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs onPreExecute() on the calling thread, doInBackground() off the main thread, then
 * onPostExecute() on the main thread. Tasks run one at a time, in the order they were started.
 * Nothing cancels a task, so onCancelled() is never called.
 */
public abstract class BackgroundTask {
	public enum TaskState {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Shared by all tasks, so a slow doInBackground delays every task queued after it.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile TaskState state = TaskState.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute() {
		state = TaskState.RUNNING;
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// If this throws, nothing is posted: onPostExecute never runs and state stays
				// RUNNING.
				final Object result = doInBackground();
				main.post(new Runnable() {
					@Override
					public void run() {
						state = TaskState.FINISHED;
						onPostExecute(result);
					}
				});
			}
		});
	}
}
