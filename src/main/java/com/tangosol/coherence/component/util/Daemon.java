package com.tangosol.coherence.component.util;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;

/**
 * A component that runs on a thread of its own: onEnter, then onWait and
 * (when notified) onNotify until it exits, then onExit.
 */
public abstract class Daemon
        extends    Util
        implements Runnable
    {
    // ---- Fields declarations ----

    /**
     * Daemon state: not started yet.
     */
    public static final int DAEMON_INITIAL = 0;

    /**
     * Daemon state: the thread has been started.
     */
    public static final int DAEMON_STARTING = 1;

    /**
     * Daemon state: the thread runs the event loop.
     */
    public static final int DAEMON_RUNNING = 2;

    /**
     * Daemon state: the thread has been asked to exit.
     */
    public static final int DAEMON_EXITING = 3;

    /**
     * Daemon state: the thread has exited.
     */
    public static final int DAEMON_EXITED = 4;

    /**
     * Property DaemonState
     */
    private volatile int __m_DaemonState;

    /**
     * Property Notification
     *
     * Set when the daemon has something to do in onNotify.
     */
    private volatile boolean __m_Notification;

    /**
     * Property Thread
     */
    private transient Thread __m_Thread;

    /**
     * Property ThreadName
     */
    private String __m_ThreadName;

    // Initializing constructor
    public Daemon(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    // ----- life cycle -----------------------------------------------------

    /**
     * Start the daemon's thread; does nothing if it was started before.
     */
    public synchronized void start()
        {
        if (getDaemonState() == DAEMON_INITIAL)
            {
            String sName = getThreadName();
            // The thread takes the component name when no ThreadName has been set.
            Thread thread = new Thread(this, sName == null ? get_Name() : sName);
            // A daemon thread, so a running daemon does not keep the JVM from exiting.
            thread.setDaemon(true);
            setThread(thread);
            // Set before thread.start() and under the lock, so a second concurrent start() sees a
            // state other than INITIAL and creates no second thread.
            setDaemonState(DAEMON_STARTING);
            thread.start();
            }
        }

    /**
     * The daemon's event loop.
     */
    public void run()
        {
        setDaemonState(DAEMON_RUNNING);
        try
            {
            // An exception here goes to onException, which by default calls stop(), so the loop
            // below does not run.
            onEnter();
            }
        catch (Throwable e)
            {
            onException(e);
            }

        while (!isExiting())
            {
            try
                {
                onWait();
                // Rechecked after waking so that a stop() does not trigger a last onNotify.
                if (!isExiting() && isNotification())
                    {
                    // Cleared before onNotify runs, so a notification arriving during onNotify is
                    // kept and handled on the next pass.
                    setNotification(false);
                    onNotify();
                    }
                }
            catch (Throwable e)
                {
                onException(e);
                }
            }

        try
            {
            // onExit exceptions are not passed to onException; they propagate out of run() after
            // the finally block.
            onExit();
            }
        finally
            {
            synchronized (this)
                {
                // Set even if onExit throws. Waiters on this monitor are woken once the state is
                // EXITED.
                setDaemonState(DAEMON_EXITED);
                notifyAll();
                }
            }
        }

    /**
     * Ask the daemon to exit; it finishes what it is doing first.
     */
    public void stop()
        {
        synchronized (this)
            {
            // Checked under the lock so an EXITED daemon is never moved back to EXITING.
            if (getDaemonState() < DAEMON_EXITING)
                {
                setDaemonState(DAEMON_EXITING);
                }
            }
        // Wakes the thread if it is in onWait, so it sees the exit without waiting out its wait
        // time.
        setNotification(true);
        }

    /**
     * Wait until the daemon's thread has exited, at most the given time (0
     * for no limit); return true if it has.
     */
    public boolean join(long cMillis)
        {
        Thread thread = getThread();
        // A daemon joining its own thread would wait forever, so that case is skipped.
        if (thread != null && thread != Thread.currentThread())
            {
            try
                {
                thread.join(cMillis);
                }
            catch (InterruptedException e)
                {
                // Restores the interrupt status. The result below then reflects whether the thread
                // has actually finished.
                Thread.currentThread().interrupt();
                }
            }
        // True for a daemon that was never started.
        return thread == null || !thread.isAlive();
        }

    // ----- events ---------------------------------------------------------

    /**
     * Called on the daemon's thread before the event loop.
     */
    protected void onEnter()
        {
        }

    /**
     * Wait until notified or the wait time has passed.
     */
    protected void onWait()
            throws InterruptedException
        {
        synchronized (this)
            {
            // Checked under the same lock that setNotification uses to call notifyAll. A
            // notification set just before the wait is therefore seen, not missed.
            if (!isNotification() && !isExiting())
                {
                // wait() rejects negative times. A negative wait time is clamped to 0, which means
                // waiting until notified.
                wait(Math.max(0L, getWaitMillis()));
                }
            }
        }

    /**
     * Called on the daemon's thread when notified.
     */
    protected void onNotify()
        {
        }

    /**
     * Called on the daemon's thread after the event loop.
     */
    protected void onExit()
        {
        }

    /**
     * Called for an exception that the event loop caught: log it and exit.
     */
    public void onException(Throwable e)
        {
        // Only the first failure is logged and stops the daemon. Exceptions once exiting are
        // ignored.
        if (!isExiting())
            {
            Component._trace("Terminating " + get_Name() + " due to unhandled exception: " + e, 1);
            Component._trace(e);
            stop();
            }
        }

    // ----- accessors ------------------------------------------------------

    public int getDaemonState()
        {
        return __m_DaemonState;
        }

    public void setDaemonState(int nState)
        {
        __m_DaemonState = nState;
        }

    public boolean isExiting()
        {
        return getDaemonState() >= DAEMON_EXITING;
        }

    public boolean isNotification()
        {
        return __m_Notification;
        }

    public synchronized void setNotification(boolean fNotify)
        {
        __m_Notification = fNotify;
        if (fNotify)
            {
            // Only setting the flag wakes waiters; clearing it does not.
            notifyAll();
            }
        }

    public Thread getThread()
        {
        return __m_Thread;
        }

    protected void setThread(Thread thread)
        {
        __m_Thread = thread;
        }

    /**
     * The thread group of the daemon's thread, or null before it starts.
     */
    public ThreadGroup getThreadGroup()
        {
        Thread thread = getThread();
        return thread == null ? null : thread.getThreadGroup();
        }

    public String getThreadName()
        {
        return __m_ThreadName;
        }

    public void setThreadName(String sName)
        {
        __m_ThreadName = sName;
        }

    /**
     * How long onWait waits for a notification; 0 for no limit.
     */
    public long getWaitMillis()
        {
        return 0L;
        }

    /**
     * Sleep for the time, keeping the thread's interrupt status.
     */
    public static void sleep(long cMillis)
        {
        try
            {
            Thread.sleep(cMillis);
            }
        catch (InterruptedException e)
            {
            Thread.currentThread().interrupt();
            }
        }
    }
