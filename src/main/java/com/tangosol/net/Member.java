package com.tangosol.net;

/**
* A member of the cluster.
*/
public interface Member
    {
    }
