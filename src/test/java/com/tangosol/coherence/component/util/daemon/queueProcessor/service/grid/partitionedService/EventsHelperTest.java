package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.net.events.Event;
import com.tangosol.net.events.EventDispatcher;
import com.tangosol.net.events.AbstractEventInterceptor;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Each EventsHelper path drives its continuation once, even where it has no
 * event to dispatch.
 */
public class EventsHelperTest
    {
    @Test
    public void testArrivalOfNoTransferProceeds()
        {
        PartitionedCache service = new PartitionedCache();
        service.setCluster(new Cluster());
        PartitionedCache$EventsHelper helper = service.getEventsHelper();
        // An arrival interceptor is present, yet an empty arrival still produces no event.
        helper.registerServiceDispatcher().getDispatcher()
                .getAddInterceptorContinuation("arrived", new AbstractEventInterceptor()
                    {
                    public boolean evaluate(EventDispatcher dispatcher)
                        {
                        return true;
                        }

                    public void onEvent(Event event)
                        {
                        }
                    }, null, false).proceed(null);

        // A one-slot array lets the lambda hand its result out of the continuation.
        Object[] aoResult = new Object[1];
        helper.onEntriesArrived(Collections.emptyList(), oResult -> aoResult[0] = oResult);
        // The continuation must still run, with FALSE, when nothing was dispatched.
        assertEquals(Boolean.FALSE, aoResult[0]);
        }

    @Test
    public void testChangeThatIsNeitherUpdateNorRemovalProceeds()
        {
        PartitionedCache$Storage$EntryStatus status   = new PartitionedCache$Storage$EntryStatus("EntryStatus", null, true);
        Object[]                             aoResult = new Object[1];
        new PartitionedCache$EventsHelper().onEntryChanged(status, oResult -> aoResult[0] = oResult);
        assertEquals(Boolean.FALSE, aoResult[0]);
        }
    }
