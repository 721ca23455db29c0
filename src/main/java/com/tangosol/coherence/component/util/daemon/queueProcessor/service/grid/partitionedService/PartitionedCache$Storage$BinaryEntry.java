package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.ExternalizableHelper;

/**
 * An entry of a storage, read as objects and kept as binaries; a processor
 * changes it, and the storage commits the change.
 */
public class PartitionedCache$Storage$BinaryEntry
        extends    Util
        implements BinaryEntry
    {
    // ---- Fields declarations ----

    private Binary  __m_BinaryKey;
    private Binary  __m_BinaryValue;
    private Binary  __m_OriginalBinaryValue;
    private boolean __m_ReadOnly;
    private boolean __m_ValueChanged;
    private boolean __m_ValueRemoved;

    // Initializing constructor
    public PartitionedCache$Storage$BinaryEntry(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$Storage$BinaryEntry.class;
        }

    public PartitionedCache$Storage getStorage()
        {
        return (PartitionedCache$Storage) get_Parent();
        }

    public com.tangosol.net.BackingMapManagerContext getContext()
        {
        return getStorage().getService().getBackingMapManagerContext();
        }

    public Object getKey()
        {
        // Each call deserializes the binary again. Changing the returned object does not change
        // the entry; only setValue does.
        return ExternalizableHelper.fromBinary(getBinaryKey());
        }

    public Object getValue()
        {
        return ExternalizableHelper.fromBinary(getBinaryValue());
        }

    public Object setValue(Object oValue)
        {
        // This is checked before the old value is read, so a read-only entry throws with nothing
        // changed.
        checkReadOnly();
        Object oOld = getValue();
        setBinaryValue(ExternalizableHelper.toBinary(oValue));
        __m_ValueChanged = true;
        // Clearing the removed flag turns an earlier remove in the same processing into an update.
        __m_ValueRemoved = false;
        return oOld;
        }

    public boolean isPresent()
        {
        // A null binary value marks the entry absent; the same null is set by remove.
        return getBinaryValue() != null;
        }

    public void remove(boolean fSynthetic)
        {
        checkReadOnly();
        // Removing an absent entry does nothing, so the changed and removed flags keep their
        // values.
        if (isPresent())
            {
            setBinaryValue(null);
            __m_ValueChanged = true;
            __m_ValueRemoved = true;
            }
        }

    /**
     * Make the entry refuse changes.
     */
    public void ensureReadOnly()
        {
        __m_ReadOnly = true;
        }

    protected void checkReadOnly()
        {
        if (__m_ReadOnly)
            {
            throw new UnsupportedOperationException("read-only entry");
            }
        }

    public String toString()
        {
        // Deserializes both key and value on every call.
        return "BinaryEntry{Key=" + getKey() + ", Value=" + getValue() + '}';
        }

    // ----- accessors ------------------------------------------------------

    public Binary getBinaryKey()
        {
        return __m_BinaryKey;
        }

    public void setBinaryKey(Binary binKey)
        {
        __m_BinaryKey = binKey;
        }

    public Binary getBinaryValue()
        {
        return __m_BinaryValue;
        }

    public void setBinaryValue(Binary binValue)
        {
        __m_BinaryValue = binValue;
        }

    /**
     * The value before the processor changed the entry.
     */
    public Binary getOriginalBinaryValue()
        {
        // instantiateBinaryEntry sets it equal to the value, and setValue and remove never touch
        // it. invoke can therefore still report the value from before processing.
        return __m_OriginalBinaryValue;
        }

    public void setOriginalBinaryValue(Binary binValue)
        {
        __m_OriginalBinaryValue = binValue;
        }

    public boolean isValueChanged()
        {
        return __m_ValueChanged;
        }

    public boolean isValueRemoved()
        {
        return __m_ValueRemoved;
        }
    }
