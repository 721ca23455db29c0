package com.tangosol.net;

/**
 * Marker interface for an action that may be taken by the Cluster.
 */
public interface Action
    {
    }
