package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.util.Binary;

/**
 * A change committed to an entry of a storage.
 */
public class PartitionedCache$Storage$EntryStatus
        extends    Util
    {
    // ---- Fields declarations ----

    private Binary  __m_Key;
    private Binary  __m_MergedNewValue;
    private Binary  __m_OldValue;
    private boolean __m_ValueRemoved;
    /**
     * invoke sets updated to the opposite of removed, so exactly one of the two is true for a
     * status it creates.
     */
    private boolean __m_ValueUpdated;

    // Initializing constructor
    public PartitionedCache$Storage$EntryStatus(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$Storage$EntryStatus.class;
        }

    public PartitionedCache$Storage getStorage()
        {
        return (PartitionedCache$Storage) get_Parent();
        }

    /**
     * A new entry of the storage with the key and value, whose original value
     * is the one before the change.
     */
    public PartitionedCache$Storage$BinaryEntry ensureBinaryEntry(PartitionedCache$Storage storage, Binary binKey, Binary binValue)
        {
        // The storage parameter is used here, not getStorage().
        PartitionedCache$Storage$BinaryEntry entry = storage.instantiateBinaryEntry(binKey, binValue);
        // The entry's value is binValue, but its original value becomes this status's old value. A
        // reader of the entry then sees the value from before the change.
        entry.setOriginalBinaryValue(getOldValue());
        return entry;
        }

    // ----- accessors ------------------------------------------------------

    public Binary getKey()
        {
        return __m_Key;
        }

    public void setKey(Binary binKey)
        {
        __m_Key = binKey;
        }

    /**
     * The value after the change, null if the entry was removed.
     */
    public Binary getMergedNewValue()
        {
        return __m_MergedNewValue;
        }

    public void setMergedNewValue(Binary binValue)
        {
        __m_MergedNewValue = binValue;
        }

    public Binary getOldValue()
        {
        return __m_OldValue;
        }

    public void setOldValue(Binary binValue)
        {
        __m_OldValue = binValue;
        }

    public boolean isValueRemoved()
        {
        return __m_ValueRemoved;
        }

    public void setValueRemoved(boolean fRemoved)
        {
        __m_ValueRemoved = fRemoved;
        }

    public boolean isValueUpdated()
        {
        return __m_ValueUpdated;
        }

    public void setValueUpdated(boolean fUpdated)
        {
        __m_ValueUpdated = fUpdated;
        }
    }
