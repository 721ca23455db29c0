/*
 * Releases this transaction's lock on one key, read from the first entry of the context set,
 * unless the "newly-locked" binding says the lock was not newly taken. A missing binding counts as
 * newly locked, so the unlock goes ahead.
 */
package com.tangosol.coherence.transaction.internal.component;

import com.tangosol.coherence.transaction.internal.Message;
import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;

import java.util.Map;
import java.util.Set;

/**
 * StorageUnlock
 *
 */
public class StorageUnlock
        implements Component
    {
    /**
     * {@inheritDoc}
     */
    @Override
    public Message invoke(Message msg)
        {        
        // Removing rather than reading the binding takes it off the message.
        Object o = msg.removeBinding("newly-locked");
        
        // Unlock unless the binding states the key was not newly locked
        boolean fNewlyLocked = o == null || ((Boolean) o).booleanValue();

        if (fNewlyLocked)
            {
            // if this xid newly locked then unlock the key
            Operation op = msg.getOperation();

            Set setGetKeys = (Set) msg.getContext();
            // Only the first entry is used; an empty set makes next() throw
            // NoSuchElementException.
            Map.Entry entryGetKey = (Map.Entry) setGetKeys.iterator().next();

            // The synthetic key is the entry's value, not its key.
            SyntheticKey synKey = (SyntheticKey) entryGetKey.getValue();
            LockManager lockMgr = new LockManager();
            TableInfo tableInfo = new TableInfoImpl(op.getTableName(), op
                    .getServiceName());

            lockMgr.unlock(tableInfo, synKey);
            }

        return msg;
        }
    }
