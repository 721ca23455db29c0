package com.tangosol.coherence.transaction.internal;

import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

/**
 * Passes versions-table events to a user listener as cache events with their real ids and values.
 */
public class MapListenerWrapper
        implements MapListener
    {
    public MapListenerWrapper(MapListener listener, OptimisticNamedCacheImpl cache)
        {
        m_listener = listener;
        m_cache    = cache;
        }

    // ----- MapListener interface ------------------------------------------

    public void entryInserted(MapEvent evt)
        {
        dispatch(evt);
        }

    public void entryUpdated(MapEvent evt)
        {
        dispatch(evt);
        }

    public void entryDeleted(MapEvent evt)
        {
        dispatch(evt);
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        // Equality and hash use only the wrapped listener, so two wrappers of one listener are
        // interchangeable, for instance when a listener is removed with a new wrapper.
        return o instanceof MapListenerWrapper
                && m_listener.equals(((MapListenerWrapper) o).m_listener);
        }

    public int hashCode()
        {
        return m_listener.hashCode();
        }

    // ----- helpers --------------------------------------------------------

    private void dispatch(MapEvent evt)
        {
        Object oNew   = evt.getNewValue();
        int    nId    = evt.getId();
        Object oValue = oNew;

        // Only values wrapped in MapEventValue carry a different real id; any other new value
        // passes on with the event's own id.
        if (oNew instanceof MapEventValue)
            {
            MapEventValue value = (MapEventValue) oNew;

            nId    = value.getId();
            oValue = value.getValue();
            }

        // The event is re-issued with the cache as its source; the key and old value are kept as
        // received.
        MapEvent event = new MapEvent(m_cache, nId, evt.getKey(), evt.getOldValue(), oValue);

        event.dispatch(m_listener);
        }

    // ----- data members ---------------------------------------------------

    private final MapListener              m_listener;
    private final OptimisticNamedCacheImpl m_cache;
    }
