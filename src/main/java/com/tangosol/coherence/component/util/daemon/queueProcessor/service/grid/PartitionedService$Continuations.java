package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.util.Continuation;

/**
 * Moves continuations to the service's thread or to its event dispatcher.
 */
public class PartitionedService$Continuations
        extends    Util
    {
    // Initializing constructor
    public PartitionedService$Continuations(String sName, Component compParent, boolean fInit)
        {
        // This class defines no __init; when fInit is set, the inherited one runs.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedService$Continuations.class;
        }

    /**
     * A continuation that runs the given one on the service's thread: at once
     * when proceeded there, else through a message to the service.
     */
    public Continuation wrapAsMessage(final Continuation continuation)
        {
        // Null in gives null out, so callers can wrap an optional continuation without checking it
        // first.
        if (continuation == null)
            {
            return null;
            }
        final PartitionedService service = (PartitionedService) get_Parent();
        return new Continuation()
            {
            public void proceed(final Object oResult)
                {
                // On the service thread the continuation runs inline, at once, and no message is
                // queued.
                if (Thread.currentThread() == service.getThread())
                    {
                    continuation.proceed(oResult);
                    }
                else
                    {
                    // From any other thread, the result is carried in a NotifyResponse posted to
                    // the service, so the continuation runs on the service's thread.
                    ClusterService$NotifyResponse msg = (ClusterService$NotifyResponse) service.instantiateMessage("NotifyResponse");
                    msg.setContinuation(new Continuation()
                        {
                        public void proceed(Object o)
                            {
                            // The captured oResult is passed on; the argument o of the message's
                            // own continuation is ignored.
                            continuation.proceed(oResult);
                            }
                        });
                    service.post(msg);
                    }
                }
            };
        }

    /**
     * A continuation that runs the given one on the service's event
     * dispatcher, in order with the other tasks; an exception is logged.
     */
    public Continuation wrapAsTask(final Continuation continuation)
        {
        if (continuation == null)
            {
            return null;
            }
        final PartitionedService service = (PartitionedService) get_Parent();
        return new Continuation()
            {
            public void proceed(final Object oResult)
                {
                // The task is always queued, even when the caller is the dispatcher, so it runs
                // after the tasks already queued.
                service.getEventDispatcher().getQueue().add(new Runnable()
                    {
                    public void run()
                        {
                        try
                            {
                            continuation.proceed(oResult);
                            }
                        catch (RuntimeException e)
                            {
                            // Only RuntimeException is caught and traced at level 1; an Error
                            // still propagates to the dispatcher.
                            _trace("Exception in an event task: " + e, 1);
                            }
                        }
                    });
                }
            };
        }
    }
