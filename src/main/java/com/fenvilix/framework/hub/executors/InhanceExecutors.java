/*
 * Groups three executors so callers can send work to a disk, network or main-thread target. Each
 * executor is exposed both as a public final field and through a getter, and all three are fixed
 * at construction. The no-argument constructor supplies the defaults, and MainThreadExecutor runs
 * commands on the Android main thread through a Handler.
 */
package com.fenvilix.framework.hub.executors;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InhanceExecutors
{
	public final ExecutorService diskExecutor;
	public final ExecutorService networkExecutor;
	public final Executor        mainThreadExecutor;

	public InhanceExecutors(ExecutorService diskExecutor, ExecutorService networkExecutor, Executor mainThreadExecutor)
	{
		this.diskExecutor = diskExecutor;
		this.networkExecutor = networkExecutor;
		this.mainThreadExecutor = mainThreadExecutor;
	}

	public ExecutorService diskIO()
	{
		return diskExecutor;
	}

	public Executor mainThread()
	{
		return mainThreadExecutor;
	}

	public ExecutorService networkIO()
	{
		return networkExecutor;
	}

	public InhanceExecutors()
	{
		// Disk tasks run one at a time in submission order, while network tasks run up to three at
		// once.
		this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
	}

	public static class MainThreadExecutor implements Executor
	{
		public Handler handler = new Handler(Looper.getMainLooper());

		public MainThreadExecutor()
		{
		}

		@Override
		public void execute(@NonNull Runnable command)
		{
			// Posting queues the command on the main thread's message queue, so it runs later even
			// when execute is called from the main thread.
			handler.post(command);
		}
	}
}
