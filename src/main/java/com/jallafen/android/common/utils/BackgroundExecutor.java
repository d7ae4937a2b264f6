/*
 * Runs background jobs on one shared worker thread. Runnable jobs are fire-and-forget, while
 * Callable jobs return a ListenableFuture that callers can attach callbacks to.
 */
package com.jallafen.android.common.utils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class BackgroundExecutor
{
	/**
	 * A single-thread executor, so jobs run one at a time in the order they were submitted.
	 */
	private static ListeningExecutorService responseExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

	public static void processOnBackground(Runnable job)
	{
		responseExecutor.execute(job);
	}
	
	public static void processOnSingleThreadBackground(Runnable job)
	{
		processOnBackground(job);
    }
    public static <T> ListenableFuture<T> processOnBackground(Callable<T> job)
    {
        return responseExecutor.submit(job);
    }
}
