package com.tangosol.coherence.component.util.daemon.queueProcessor;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.QueueProcessor;
import com.tangosol.util.Base;

/**
 * A named service: a queue processor with a service state that clients
 * wait on until it accepts them.
 */
public abstract class Service
        extends    QueueProcessor
    {
    // ---- Fields declarations ----

    public static final int SERVICE_INITIAL  = 0;
    public static final int SERVICE_STARTING = 1;
    public static final int SERVICE_STARTED  = 2;
    public static final int SERVICE_STOPPING = 3;
    public static final int SERVICE_STOPPED  = 4;

    /**
     * Property AcceptingClients
     */
    private volatile boolean __m_AcceptingClients;

    /**
     * Property ServiceName
     */
    private String __m_ServiceName;

    /**
     * Property ServiceState
     */
    private volatile int __m_ServiceState;

    /**
     * Property StartException
     *
     * The exception that stopped the service from starting.
     */
    private volatile Throwable __m_StartException;

    // Initializing constructor
    public Service(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    // ----- life cycle -----------------------------------------------------

    /**
     * Start the service and wait until it accepts clients; throw the
     * exception that stopped it otherwise.
     */
    public synchronized void start()
        {
        // Only the first caller moves the service out of SERVICE_INITIAL and starts the thread;
        // later callers only wait for the outcome.
        if (getServiceState() == SERVICE_INITIAL)
            {
            setServiceState(SERVICE_STARTING);
            setThreadName(getServiceName());
            super.start();
            }

        // wait() sits in a loop so that spurious wakeups recheck the condition.
        // setAcceptingClients wakes it on success. onExit also wakes it, through
        // setAcceptingClients(false), so waiters stop once the daemon has exited.
        while (!isAcceptingClients() && getDaemonState() != DAEMON_EXITED)
            {
            try
                {
                wait();
                }
            catch (InterruptedException e)
                {
                // The interrupt flag is restored before throwing, so the caller can still see it.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while starting " + getServiceName());
                }
            }

        // The thread exited before it accepted clients. Report the first recorded failure, or a
        // generic one if none was recorded.
        if (!isAcceptingClients())
            {
            Throwable e = getStartException();
            throw e == null
                    ? new RuntimeException("Failed to start Service \"" + getServiceName() + '"')
                    : Base.ensureRuntimeException(e, "Failed to start Service \""
                        + getServiceName() + "\": " + e.getMessage());
            }
        }

    /**
     * Stop the service after it has finished what it is doing.
     */
    public void shutdown()
        {
        stop();
        }

    public void onException(Throwable e)
        {
        // Only the first exception before the service accepts clients is kept, so start() reports
        // the cause and not a later consequence.
        if (!isAcceptingClients() && getStartException() == null)
            {
            setStartException(e);
            }
        super.onException(e);
        }

    protected void onExit()
        {
        // Clearing AcceptingClients also calls notifyAll, which releases callers blocked in
        // start().
        setServiceState(SERVICE_STOPPED);
        setAcceptingClients(false);
        super.onExit();
        }

    // ----- accessors ------------------------------------------------------

    public boolean isAcceptingClients()
        {
        return __m_AcceptingClients;
        }

    /**
     * Set whether the service accepts clients; clients waiting in start() are
     * woken.
     */
    public synchronized void setAcceptingClients(boolean fAccepting)
        {
        __m_AcceptingClients = fAccepting;
        if (fAccepting)
            {
            // Only true moves the state; false leaves it as it is, which lets onExit set STOPPED
            // first.
            setServiceState(SERVICE_STARTED);
            }
        notifyAll();
        }

    public String getServiceName()
        {
        return __m_ServiceName;
        }

    public void setServiceName(String sName)
        {
        __m_ServiceName = sName;
        }

    public int getServiceState()
        {
        return __m_ServiceState;
        }

    protected void setServiceState(int nState)
        {
        __m_ServiceState = nState;
        }

    /**
     * The name of the service state.
     */
    public String getServiceStateName()
        {
        String[] asName = {"SERVICE_INITIAL", "SERVICE_STARTING", "SERVICE_STARTED",
                           "SERVICE_STOPPING", "SERVICE_STOPPED"};
        // The state values 0 to 4 index this array in declaration order. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return asName[getServiceState()];
        }

    public Throwable getStartException()
        {
        return __m_StartException;
        }

    public void setStartException(Throwable e)
        {
        __m_StartException = e;
        }

    public boolean isRunning()
        {
        int nState = getDaemonState();
        return nState == DAEMON_RUNNING;
        }

    public String toString()
        {
        // Keeps the simple class name. For example, "a.b.PacketPublisher" becomes
        // "PacketPublisher", and with no package lastIndexOf gives -1, so the whole name is kept.
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1)
                + "{Name=" + getServiceName() + ", State=(" + getServiceStateName() + ")}";
        }
    }
