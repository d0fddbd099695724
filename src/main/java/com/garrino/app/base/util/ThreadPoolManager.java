/*
 * Runs submitted Runnables on a bounded pool and keeps every rejected task: the pool parks
 * rejected tasks in a side queue, and a scheduler resubmits them one per second. getInstance
 * creates the single manager on its first call, and that constructor builds the executor and
 * starts the reload schedule.
 */
package com.garrino.app.base.util;

import com.garrino.app.util.Logger;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager
{
    private static ThreadPoolManager instance;
    
    private int corePoolSize = 2; // 核心线程数
    
    private int maxPoolSize = 5; // 最大线程数
    
    private int keepAliveTime = 0;
    
    /**
     * Holds rejected tasks. It is a concurrent queue because the rejection handler runs on the
     * submitting thread while reloadTask runs on a scheduler thread.
     */
    private Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<Runnable>();
    
    private ThreadPoolExecutor executor;
    
    private ScheduledExecutorService scheduler;
    
    private ThreadPoolManager()
    {
        Logger.logInfoTagged("MyThreadPoolManager", "init");
        // rejectionHandler and reloadTask are field initialisers, so they are already set when
        // this body runs. With 2 core threads, a 10-slot queue and 5 maximum threads, up to 15
        // tasks can be in flight, and a 16th submitted while all are busy goes to
        // rejectionHandler. A keep-alive of 0 lets threads beyond the core count exit as soon as
        // they go idle.
        executor = new ThreadPoolExecutor(corePoolSize,
                                          maxPoolSize,
                                          keepAliveTime,
                                          TimeUnit.SECONDS,
                                          new ArrayBlockingQueue<Runnable>(10),
                                          rejectionHandler);
        scheduler = Executors.newScheduledThreadPool(2);
        // Runs every second, starting at once. Each run moves at most one parked task back; if the
        // pool is still full, the task is rejected again and re-parked at the tail.
        scheduler.scheduleAtFixedRate(reloadTask, 0, 1, TimeUnit.SECONDS);
        
        instance = this;
    }
    
    // Rejected tasks are parked and resubmitted later by reloadTask
    private final RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.AbortPolicy()
        {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
            {
                Logger.logInfoTagged("MyThreadPoolManager", "rejectedExecution");
                if (r != null)
                {
                    try
                    {
                        taskQueue.offer(r);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
        };
        
    private Runnable reloadTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (taskQueue.size() > 0)
            {
                Runnable r = taskQueue.poll();
                executor.execute(r);
                Logger.logInfoTagged("MyThreadPoolManager", "reload");
            }
        }
    };
    
    public static synchronized ThreadPoolManager getInstance()
    {
        if (instance == null)
        {
            new ThreadPoolManager();
        }
        return instance;
    }
    
    public void execute(Runnable r)
    {
        Logger.logInfoTagged("MyThreadPoolManager", "addThread");
        executor.execute(r);
    }
}
