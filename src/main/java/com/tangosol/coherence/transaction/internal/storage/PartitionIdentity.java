package com.tangosol.coherence.transaction.internal.storage;

/**
 * A key that names the partition it belongs to.
 */
public interface PartitionIdentity
    {
    /**
     * Return the number of the partition that holds this key.
     */
    public int getPartition();
    }
