/*
 * Adds to the operation the synthetic keys that the transaction's session holds for the
 * operation's table; the message context must be a Transaction.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.Transaction;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.Session;

import java.util.Set;

/**
 * SyncSyntheticKeys
 *
 */
public class SyncSyntheticKeys
    implements Component
    {

    /**
     * {@inheritDoc}
     */
    @Override
    public Message invoke(Message msg)
        {
        Transaction transaction = (Transaction) msg.getContext();

        Session session = transaction.getSession();

        Operation operation = msg.getOperation();
        // The session map is looked up by table name; a table with no entry passes null to
        // addKeys.
        operation.addKeys((Set) session.getSyntheticKeyMap().get(operation.getTableName()));

        return msg;
        }

  }
