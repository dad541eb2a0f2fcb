/*
 * Runs an ICardTask for a view on one shared scheduled pool: compute runs on a background-priority
 * worker, and refresh is then posted to the view's UI thread. start cancels any earlier schedule,
 * then either runs the task once when repeatDelay is 0 or schedules it with a fixed delay. stop
 * cancels the stored future, which exists only for repeating runs. The view is held weakly, and a
 * run that finds it collected cancels the schedule.
 */
package com.fenvilix.framework.cardbuilder;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CardTaskExecutor {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give 9 threads.
     */
    public static final int POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // Threads are numbered from 1 across every executor, because the factory and its
            // counter are static.
            return new Thread(runnable, "TaskExecutor #" + threadCounter.getAndIncrement());
        }
    };
    /**
     * Shared by all CardTaskExecutor instances.
     */
    public static volatile ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(POOL_SIZE, THREAD_FACTORY);

    public static final String TAG = "CardTaskExecutor";

    public Context context;
    public WeakReference<View> taskView;
    public ICardTask task;
    public long repeatDelay;
    public Future future;

    @SuppressWarnings("unchecked")
    public CardTaskExecutor(ICardTask task, long repeatDelay) {
        setTask(task, repeatDelay);
    }

    /**
     * Stops any current schedule but does not restart it; start must be called again.
     */
    public void setTask(ICardTask task, long repeatDelay) {
        stop();
        this.task = task;
        this.repeatDelay = repeatDelay;
    }

    @SuppressWarnings("unchecked")
    public void start(View view) {
        // Does nothing when there is no view or no task.
        if ((view == null) || (task == null))
            return;

        stop();

        context = view.getContext().getApplicationContext();
        taskView = new WeakReference<>(view);

        if (repeatDelay == 0) {
            future = null;
            EXECUTOR.execute(createRunnable());
        } else {
            Log.d(TAG, "Starting scheduled: " + getTaskName() + ", " + repeatDelay);
            // The first run starts immediately. Each later run starts repeatDelay ms after the
            // previous one ends, so 5000 means a 5s gap after every finish. A negative delay
            // reaches scheduleWithFixedDelay, which rejects it with IllegalArgumentException.
            future = EXECUTOR.scheduleWithFixedDelay(createRunnable(), 0, repeatDelay, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        if (future != null) {
            if (repeatDelay > 0)
                Log.d(TAG, "Cancelling scheduled: " + getTaskName() + ", " + repeatDelay);

            // Cancelling with true interrupts a compute that is already running.
            future.cancel(true);
            future = null;
        }
    }

    @SuppressWarnings("unchecked")
    public Runnable createRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
                // compute runs on the worker thread. Its result is captured for the posted
                // refresh.
                final Object result = task.compute(context);
                View view = taskView.get();
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            task.refresh(context, view, result);
                        }
                    });
                } else {
                    // Once the view has been collected, a repeating schedule cancels itself.
                    if(future != null)
                        future.cancel(true);
                }
            }
        };
    }

    /**
     * The result keeps the leading dot, so a.b.MyTask gives .MyTask.
     */
    public final String getTaskName() {
        String task = this.task.getClass().getName();
        return task.substring(task.lastIndexOf("."));
    }
}
