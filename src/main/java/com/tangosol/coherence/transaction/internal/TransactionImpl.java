package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.operation.CommitOperation;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.operation.RollbackOperation;
import com.tangosol.coherence.transaction.internal.operation.UpdateCommitVersionOperation;
import com.tangosol.coherence.transaction.internal.storage.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* A transaction: the rows that it wrote, by table, and the version at which
* its writes become visible when it commits.
*/
public class TransactionImpl
        implements Transaction
    {
    /**
    * Construct the transaction; a recovery keeps the commit version that it
    * is given.
    */
    public TransactionImpl(TransactionId xid, Session session, boolean fAutoCommit, boolean fRecovery,
            ServiceContext context)
        {
        m_xid         = xid;
        m_session     = session;
        m_fAutoCommit = fAutoCommit;
        m_fRecovery   = fRecovery;
        m_context     = context;
        }

    public boolean isAutoCommit()
        {
        return m_fAutoCommit;
        }

    public TransactionId getXid()
        {
        return m_xid;
        }

    public Session getSession()
        {
        return m_session;
        }

    /**
    * Raise the commit version to at least the given one; a recovery sets it.
    */
    public void setCommitVersion(long lVersion)
        {
        // Outside recovery the version only rises: setting 30 then 25 leaves 30. A recovery takes
        // exactly the value given.
        m_lCommitVersion = m_fRecovery ? lVersion : Math.max(m_lCommitVersion, lVersion);
        }

    public boolean isDone()
        {
        return m_fDone;
        }

    /**
    * Write the commit version of every row, then release the rows, so that
    * the writes turn visible together.
    */
    public void commit()
        {
        // A snapshot of the tables, so both passes below go over the same list.
        List listTables = new ArrayList(m_session.getSyntheticKeyMap().keySet());
        // A transaction that wrote nothing dispatches no operation and is only marked done.
        if (!listTables.isEmpty())
            {
            // Holding the context lock, commits of this JVM choose and write their versions one at
            // a time.
            synchronized (m_context)
                {
                // With a current write version of 41 and no earlier setCommitVersion, the version
                // is 42; if setCommitVersion raised it to 50, it stays 50.
                long lVersion = m_fRecovery ? m_lCommitVersion
                        : Math.max(m_lCommitVersion, m_context.getMemberState().getCurrentWriteVersion() + 1);
                // Every table gets its commit version before any table is committed, so no row is
                // released before all of them carry the version.
                for (Iterator iter = listTables.iterator(); iter.hasNext(); )
                    {
                    dispatch(new UpdateCommitVersionOperation(m_context.getServiceName(), lVersion), (String) iter.next());
                    }
                for (Iterator iter = listTables.iterator(); iter.hasNext(); )
                    {
                    Message msg = new Message(new CommitOperation(m_context.getServiceName()));
                    msg.bind(LocalDirector.COMMIT_VERSION, Long.valueOf(lVersion));
                    dispatch(msg, (String) iter.next());
                    }
                }
            }
        // Reached only when no dispatch threw; after a failure the transaction stays open, and the
        // connection keeps returning it for another commit or rollback.
        m_fDone = true;
        }

    /**
    * Remove every row version that the transaction wrote and release the
    * rows.
    */
    public void rollback()
        {
        for (Iterator iter = new ArrayList(m_session.getSyntheticKeyMap().keySet()).iterator(); iter.hasNext(); )
            {
            dispatch(new RollbackOperation(m_context.getServiceName()), (String) iter.next());
            }
        // The session is cleared only after every table has been rolled back; a failure leaves it
        // intact and the transaction open.
        m_session.clear();
        m_fDone = true;
        }

    protected void dispatch(Operation op, String sTable)
        {
        dispatch(new Message(op), sTable);
        }

    /**
    * Run the message's operation on the table; throw the error that it
    * reports.
    */
    protected void dispatch(Message msg, String sTable)
        {
        Operation op = msg.getOperation();
        op.setTableName(sTable);
        op.setXid(m_xid);
        op.setAutoCommit(m_fAutoCommit);
        // The endpoint receives this transaction as the message's context.
        msg.setContext(this);
        Message msgReply = (Message) m_context.getCompositionManager().getEndpoint("local-director").dispatch(msg);
        if (msgReply.getResults().hasError())
            {
            // A failure in one table stops the loop, so the remaining tables of that pass are not
            // dispatched.
            throw msgReply.getResults().getException();
            }
        }

    public String toString()
        {
        return "Transaction{Xid=" + m_xid + ", Tables=" + m_session.getSyntheticKeyMap().keySet() + '}';
        }

    // ----- data members ---------------------------------------------------

    private final TransactionId m_xid;

    private final Session m_session;

    private final boolean m_fAutoCommit;

    private final boolean m_fRecovery;

    private final ServiceContext m_context;

    private long m_lCommitVersion;

    private volatile boolean m_fDone;
    }
