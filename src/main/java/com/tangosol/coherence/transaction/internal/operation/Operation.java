package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.extractor.IdentityExtractor;
import com.tangosol.util.filter.EqualsFilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A request against one table of a transactional service, made within a transaction.
 */
public abstract class Operation
        implements ExternalizableLite
    {
    /**
     * Leaves every field unset, for readExternal to fill.
     */
    public Operation()
        {
        }

    public Operation(String sService)
        {
        m_sService = sService;
        }

    public void addKey(Object oKey)
        {
        // A key already present is ignored and keeps its first position.
        m_setKeys.add(oKey);
        }

    /**
     * Add the keys of the set; a null set adds nothing.
     */
    public void addKeys(Set setKeys)
        {
        if (setKeys != null)
            {
            m_setKeys.addAll(setKeys);
            }
        }

    /**
     * Return the keys in the order they were added.
     */
    public Set getKeys()
        {
        // Returns the set itself, so changes the caller makes to it change the operation's keys.
        return m_setKeys;
        }

    public void setTableName(String sTable)
        {
        m_sTable = sTable;
        }

    public String getTableName()
        {
        return m_sTable;
        }

    public void setAutoCommit(boolean fAutoCommit)
        {
        m_fAutoCommit = fAutoCommit;
        }

    public boolean isAutoCommit()
        {
        return m_fAutoCommit;
        }

    public void setXid(TransactionId xid)
        {
        m_xid = xid;
        }

    public TransactionId getXid()
        {
        return m_xid;
        }

    public String getServiceName()
        {
        return m_sService;
        }

    public String toString()
        {
        // Lists every key, so the text grows with the key count.
        return getClass().getSimpleName() + "{table=" + m_sTable + ", keys=" + m_setKeys + '}';
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // readCollection adds to the existing keys. The fields are read in the order writeExternal
        // writes them; subclasses read theirs after these.
        ExternalizableHelper.readCollection(in, m_setKeys, null);
        m_sTable      = (String) ExternalizableHelper.readObject(in);
        m_xid         = (TransactionId) ExternalizableHelper.readObject(in);
        m_fAutoCommit = in.readBoolean();
        m_sService    = (String) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        // Keys go first, then table, xid, auto-commit flag and service. readExternal relies on
        // this order.
        ExternalizableHelper.writeCollection(out, m_setKeys);
        ExternalizableHelper.writeObject(out, m_sTable);
        ExternalizableHelper.writeObject(out, m_xid);
        out.writeBoolean(m_fAutoCommit);
        ExternalizableHelper.writeObject(out, m_sService);
        }

    // ----- constants and data members -------------------------------------

    /**
     * Accepts only an absent current value, which a predicate sees as null.
     */
    public static final Filter INSERT_PREDICATE = new EqualsFilter(IdentityExtractor.INSTANCE, null);

    /**
     * Insertion order is kept, and writeExternal writes keys in that order, so the order survives
     * serialization.
     */
    private Set           m_setKeys = new LinkedHashSet();
    private String        m_sTable;
    private TransactionId m_xid;
    private boolean       m_fAutoCommit;
    private String        m_sService;
    }
