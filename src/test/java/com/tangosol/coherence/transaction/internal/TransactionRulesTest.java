package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.exception.PredicateFailedException;
import com.tangosol.coherence.transaction.internal.operation.AggregateOperation;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.VersionIndex;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
* The rules that the transactional caches rest on, without a cluster.
*/
public class TransactionRulesTest
    {
    @Test
    public void testVisibilityByVersion()
        {
        // The service name lets isKeyVisibleByTx find the version index added below.
        TableInfo     info   = new TableInfoImpl("t", "rules-visibility");
        SyntheticKey  synKey = new SyntheticKey(3, 1);
        TransactionId xid1   = new SimpleXid(1);
        TransactionId xid2   = new SimpleXid(2);
        TransactionId xid3   = new SimpleXid(3);
        VersionIndex  index  = LocalMemberState.getMemberState("rules-visibility")
                .ensureLocalPartitionState(3).ensureVersionIndex("t");
        // Versions 1 and 3 of one row, written by xid1 and xid2.
        index.addVersion(synKey, 1, xid1);
        index.addVersion(synKey, 3, xid2);

        // the version committed last at or below the reader's version
        assertTrue(XidManager.isKeyVisibleByTx(new XidSyntheticKey(synKey, xid1), xid3, null, 2, info));
        assertFalse(XidManager.isKeyVisibleByTx(new XidSyntheticKey(synKey, xid2), xid3, null, 2, info));
        // At reader version 3, xid2's row shows.
        assertTrue(XidManager.isKeyVisibleByTx(new XidSyntheticKey(synKey, xid2), xid3, null, 3, info));

        // a transaction that wrote the row sees its own version only
        Set setOwn = Set.of(new XidSyntheticKey(synKey, xid3));
        assertTrue(XidManager.isKeyVisibleByTx(new XidSyntheticKey(synKey, xid3), xid3, setOwn, 3, info));
        // xid2's version is hidden here although version 3 would show it without setOwn.
        assertFalse(XidManager.isKeyVisibleByTx(new XidSyntheticKey(synKey, xid2), xid3, setOwn, 3, info));
        }

    @Test
    public void testLockIsHeldByOneTransaction()
        {
        TableInfo     info   = new TableInfoImpl("t", "rules-lock");
        SyntheticKey  synKey = new SyntheticKey(1, 7);
        TransactionId xid1   = new SimpleXid(1);
        TransactionId xid2   = new SimpleXid(2);

        // Only a fresh acquisition returns true.
        assertTrue(new LockManager().acquireLock(xid1, info, synKey));
        // A second acquisition by the holder returns false and does not throw.
        assertFalse(new LockManager().acquireLock(xid1, info, synKey));
        try
            {
            new LockManager().acquireLock(xid2, info, synKey);
            fail();
            }
        catch (IllegalStateException e)
            {
            // held by the first transaction; no waiting
            }
        // Once unlocked, another transaction can take the row.
        new LockManager().unlock(info, synKey);
        assertTrue(new LockManager().acquireLock(xid2, info, synKey));
        }

    @Test
    public void testResultsCombine()
        {
        Results results = new Results();
        results.put(AggregateOperation.AGGREGATE_KEY, 2);
        results.addSyntheticKey("t", "a", new SyntheticKey(1, 1));
        results.setPartitionVersion(4);

        Results resultsThat = new Results();
        resultsThat.put(AggregateOperation.AGGREGATE_KEY, 3);
        resultsThat.addSyntheticKey("t", "b", new SyntheticKey(2, 1));
        resultsThat.setPartitionVersion(7);
        IllegalStateException e = new IllegalStateException();
        resultsThat.setException(e);

        results.combine(resultsThat);
        // Aggregate results add up: 2 + 3 = 5.
        assertEquals(5, results.get(AggregateOperation.AGGREGATE_KEY));
        // The modified rows of both sides are kept.
        assertTrue(results.wasRowModified("t", "a") && results.wasRowModified("t", "b"));
        assertEquals(7, results.getSessionData().getPartitionVersion());
        // The first side had no exception, so the other's is taken as it is.
        assertSame(e, results.getException());
        }

    @Test
    public void testResultsReadBackAnExceptionAndNoOtherClass()
            throws Exception
        {
        // the portable form keeps the exception as its serialized bytes
        Map     mapProps = new HashMap();
        Results results  = new Results();
        results.setException(new IllegalStateException("refused", new PredicateFailedException("cause")));
        // The writer proxy records each call's index and value.
        results.writeExternal((PofWriter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PofWriter.class},
                (proxy, method, aoArg) -> mapProps.put(aoArg[0], aoArg[1])));
        // The reader proxy returns the recorded value for a one-argument call and its second
        // argument for a two-argument call.
        PofReader in = (PofReader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PofReader.class},
                (proxy, method, aoArg) -> aoArg.length == 2 ? aoArg[1] : mapProps.get(aoArg[0]));

        Results resultsRead = new Results();
        resultsRead.readExternal(in);
        assertEquals("refused", resultsRead.getException().getMessage());
        assertEquals("cause", resultsRead.getException().getCause().getMessage());

        // bytes of any other class are refused before an instance is made
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try (ObjectOutputStream streamObject = new ObjectOutputStream(stream))
            {
            streamObject.writeObject(BigInteger.TEN);
            }
        // Index 5 is where the exception bytes are read from; here they hold a serialized
        // BigInteger.
        mapProps.put(5, stream.toByteArray());
        try
            {
            new Results().readExternal(in);
            fail();
            }
        catch (InvalidClassException e)
            {
            // refused by the filter
            }
        }

    @Test
    public void testVersionIndexPruning()
        {
        VersionIndex  index  = new VersionIndex("t");
        SyntheticKey  synKey = new SyntheticKey(1, 1);
        TransactionId xid1   = new SimpleXid(1);
        TransactionId xid3   = new SimpleXid(3);
        TransactionId xid5   = new SimpleXid(5);
        // Versions 1, 3 and 5 of one row.
        index.addVersion(synKey, 1, xid1);
        index.addVersion(synKey, 3, xid3);
        index.addVersion(synKey, 5, xid5);
        assertEquals(1, index.getOldestHistoricalVersion());
        assertSame(xid1, index.getPreviousXid(synKey, xid3));

        // versions below the newest one at or below the ceiling go
        assertEquals(Set.of(new XidSyntheticKey(synKey, xid1)), index.pruneVersions(4));
        // After pruning, xid3's version is the row's first one.
        assertTrue(index.isInitialKey(new XidSyntheticKey(synKey, xid1)));
        assertFalse(index.isInitialKey(new XidSyntheticKey(synKey, xid3)));
        assertSame(xid3, index.getXid(synKey, 4));
        assertEquals(3, index.getOldestHistoricalVersion());
        }
    }
