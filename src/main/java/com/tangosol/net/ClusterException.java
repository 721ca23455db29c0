package com.tangosol.net;

/**
 * A ClusterException indicates a failure related to the cluster.
 */
public class ClusterException
        extends RuntimeException
    {
    /**
     * Construct a ClusterException with no detail message.
     */
    public ClusterException()
        {
        }

    /**
     * Construct a ClusterException.
     *
     * @param s  the detail message
     */
    public ClusterException(String s)
        {
        // The message becomes the RuntimeException detail message.
        super(s);
        }

    /**
     * Construct a ClusterException using the specified Exception as the
     * reason.
     *
     * @param e  a nested exception
     */
    public ClusterException(Throwable e)
        {
        // The cause is kept for chained stack traces; the detail message comes from the
        // superclass.
        super(e);
        }

    /**
     * Construct a ClusterException using the specified Exception as the
     * reason.
     *
     * @param sMsg the detail message
     * @param e    a nested exception
     */
    public ClusterException(String sMsg, Throwable e)
        {
        // Both the message and the cause are kept, so the message does not replace the cause's
        // text.
        super(sMsg, e);
        }
    }
