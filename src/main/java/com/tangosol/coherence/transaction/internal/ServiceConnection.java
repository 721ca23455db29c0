package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.exception.ConnectionClosedException;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Session;
import com.tangosol.net.CacheService;
import com.tangosol.util.Base;

/**
* A client's session with a transactional cache service: the transaction that
* its operations join. In auto-commit mode (the default) each operation is a
* transaction of its own; otherwise the work stays open until commit or
* rollback.
*/
public class ServiceConnection
    {
    /**
    * Open a connection to the running service; this member's maps of the
    * service's transactional tables are made for them from now on.
    */
    public ServiceConnection(CacheService service)
        {
        m_service = service;
        m_context = ServiceContext.ensureContext(service);
        m_loader  = Base.getContextClassLoader();
        }

    public CacheService getService()
        {
        return m_service;
        }

    public ClassLoader getClassLoader()
        {
        return m_loader;
        }

    public Schema getSchema()
        {
        return m_context.getSchema();
        }

    /**
    * Return the open transaction, starting one if there is none.
    */
    public Transaction getTransaction()
        {
        // A closed connection refuses work before any transaction is looked at or started.
        if (isClosed())
            {
            throw new ConnectionClosedException("ServiceConnection is closed");
            }
        TransactionImpl tx = m_tx;
        // A finished transaction is never reused: the next call after commit or rollback starts a
        // new one.
        if (tx == null || tx.isDone())
            {
            // The auto-commit mode is captured here, so setAutoCommit only affects transactions
            // started later.
            m_tx = tx = new TransactionImpl(m_context.getXidManager().newXid(m_service.getCluster().getLocalMember()),
                    new Session(), m_fAutoCommit, false, m_context);
            }
        return tx;
        }

    public boolean isAutoCommit()
        {
        return m_fAutoCommit;
        }

    /**
    * Set whether each operation commits at once; the transactions started
    * from now on follow it.
    */
    public void setAutoCommit(boolean fAutoCommit)
        {
        m_fAutoCommit = fAutoCommit;
        }

    /**
    * Make the open transaction's writes visible.
    */
    public void commit()
        {
        TransactionImpl tx = m_tx;
        // With no transaction, or only a finished one, commit does nothing.
        if (tx != null && !tx.isDone())
            {
            tx.commit();
            }
        }

    /**
    * Undo the open transaction's writes and release its locks.
    */
    public void rollback()
        {
        TransactionImpl tx = m_tx;
        // With no transaction, or only a finished one, rollback does nothing.
        if (tx != null && !tx.isDone())
            {
            tx.rollback();
            }
        }

    /**
    * Roll the open transaction back and refuse further work.
    */
    public void close()
        {
        // Rollback runs before the flag is set, so a failing rollback leaves the connection open.
        rollback();
        m_fClosed = true;
        }

    public boolean isClosed()
        {
        return m_fClosed;
        }

    /**
    * Operations never load eagerly.
    */
    public boolean isEager()
        {
        return false;
        }

    // ----- data members ---------------------------------------------------

    private final CacheService m_service;

    private final ServiceContext m_context;

    private final ClassLoader m_loader;

    private TransactionImpl m_tx;

    private boolean m_fAutoCommit = true;

    /**
     * Volatile so that a close made on one thread is seen by getTransaction on another.
     */
    private volatile boolean m_fClosed;
    }
