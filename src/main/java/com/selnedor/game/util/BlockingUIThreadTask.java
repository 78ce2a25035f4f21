/*
 * Runs a Callable on an Activity's UI thread and returns its value to the calling thread, waiting
 * at most a timeout of 1000 ms unless another is given. An exception from the task makes the
 * result the default value. If the wait times out, execute returns whatever m_result holds at that
 * moment.
 */
package com.selnedor.game.util;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;

public class BlockingUIThreadTask<T>
{
    public BlockingUIThreadTask(Activity activity, T def_value, Callable<T> task)
    {
        this.m_activity = activity;
        this.m_task = task;
        this.m_timeout_milles = 1000;
        this.m_def_value = def_value;
        this.m_result = m_def_value;
    }
    public BlockingUIThreadTask(Activity activity, T def_value, Callable<T> task, long timeout_milles)
    {
        this.m_activity = activity;
        this.m_task = task;
        this.m_timeout_milles = timeout_milles;
        this.m_def_value = def_value;
        this.m_result = m_def_value;
    }

    public T execute()
    {
        if(m_task == null) return m_def_value;
        // On the main thread the task is called directly, since blocking this thread while waiting
        // for a runnable posted to it would stall the very thread that must run it.
        if( Looper.myLooper() == Looper.getMainLooper() )
        {
            try{m_result = m_task.call();}
            catch(Exception e){m_result = m_def_value;}
            return m_result;
        }
        final Runnable waiter = new Runnable()
        {
            @Override
            public void run()
            {
                try{m_result = m_task.call();}
                catch(Exception e){m_result = m_def_value;}
                synchronized(this)
                {
                    notify();
                }
            }
        };
        // The lock is taken before posting, and the runnable must take the same lock to notify, so
        // the notify can't happen before wait has released it.
        synchronized(waiter)
        {
            m_activity.runOnUiThread(waiter);
            try{
                waiter.wait(m_timeout_milles);
            }
            catch(InterruptedException ex){Thread.currentThread().interrupt();}
        }
        return m_result;
    }

    private final long m_timeout_milles;
    private final T m_def_value;
    private T m_result;
    private final Activity m_activity;
    private final Callable<T> m_task;
}
