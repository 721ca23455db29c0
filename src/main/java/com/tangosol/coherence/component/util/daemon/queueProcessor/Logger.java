package com.tangosol.coherence.component.util.daemon.queueProcessor;

/**
 * The log; its constant separates the parts of a decorated thread name.
 */
public abstract class Logger
    {
    /**
     * The separator of the parts of a decorated thread name.
     */
    public static final String THREAD_NAME_DELIM = "|";
    }
