package com.tangosol.net.partition;

import java.io.Serializable;

import java.util.BitSet;

/**
* A set of partitions of a partitioned service.
*/
public class PartitionSet
        implements Serializable
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty set of the partitions 0 to cPartitions - 1.
    */
    public PartitionSet(int cPartitions)
        {
        // The count is not checked here, and add does not check partitions against it.
        m_cPartitions = cPartitions;
        }

    // ----- PartitionSet methods -------------------------------------------

    public int getPartitionCount()
        {
        return m_cPartitions;
        }

    public void add(int iPartition)
        {
        // A negative partition throws IndexOutOfBoundsException from the BitSet.
        m_bits.set(iPartition);
        }

    public void remove(int iPartition)
        {
        m_bits.clear(iPartition);
        }

    public boolean contains(int iPartition)
        {
        return m_bits.get(iPartition);
        }

    /**
    * Return the first partition in the set at or after the one given, or -1.
    */
    public int next(int iPartition)
        {
        // At or past the count the result is -1 without looking at the bits; a negative partition
        // throws from nextSetBit, which also gives -1 when no later bit is set.
        return iPartition >= m_cPartitions ? -1 : m_bits.nextSetBit(iPartition);
        }

    public int cardinality()
        {
        return m_bits.cardinality();
        }

    public boolean isEmpty()
        {
        return m_bits.isEmpty();
        }

    /**
    * Add every partition.
    */
    public void fill()
        {
        // The end is exclusive, so partitions 0 to m_cPartitions - 1 are set; a count of 0 sets
        // none.
        m_bits.set(0, m_cPartitions);
        }

    public String toString()
        {
        return "PartitionSet{" + m_bits + '}';
        }

    // ----- data members ---------------------------------------------------

    /**
    * The number of partitions of the service.
    */
    private final int m_cPartitions;

    /**
    * The partitions in the set.
    */
    private final BitSet m_bits = new BitSet();
    }
