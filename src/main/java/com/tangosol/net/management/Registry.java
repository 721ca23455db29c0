package com.tangosol.net.management;

/**
* The management registry of the cluster.
*/
public interface Registry
    {
    }
