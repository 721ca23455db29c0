package com.tangosol.net.internal;

/**
* Thrown when this member fails to join a cluster that has given it an id.
*/
public class ClusterJoinException
        extends RuntimeException
    {
    public ClusterJoinException()
        {
        // The message is fixed and no cause is kept.
        super("Failed to join the cluster");
        }
    }
