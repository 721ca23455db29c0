package com.tangosol.net;

/**
* A service that spreads its data across partitions owned by its members.
*/
public interface PartitionedService
        extends Service
    {
    }
