package com.tangosol.net.management;

/**
* The management registry of the cluster.
*/
public interface Registry
    {
    /**
    * The type of the cluster's management notifications.
    */
    public static final String CLUSTER_TYPE = "type=Cluster";
    }
