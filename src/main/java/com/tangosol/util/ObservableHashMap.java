package com.tangosol.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.util.concurrent.CopyOnWriteArrayList;

/**
* A thread-safe hash map that tells its listeners about each change.
*/
public class ObservableHashMap
        extends SafeHashMap
        implements ObservableMap
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty ObservableHashMap.
    */
    public ObservableHashMap()
        {
        }

    // ----- ObservableMap interface ----------------------------------------

    /**
    * {@inheritDoc}
    */
    public void addMapListener(MapListener listener)
        {
        // CopyOnWriteArrayList lets listeners be added or removed while an event is being
        // delivered.
        m_listListener.add(listener);
        }

    /**
    * {@inheritDoc}
    */
    public void removeMapListener(MapListener listener)
        {
        m_listListener.remove(listener);
        }

    // ----- Map interface --------------------------------------------------

    /**
    * Store the value and fire an insert or update event.
    */
    public Object put(Object oKey, Object oValue)
        {
        Object oOld = super.put(oKey, oValue);
        // ConcurrentHashMap rejects null keys and values with NullPointerException. A null old
        // value therefore always means the key was absent, which makes this an insert.
        fire(oOld == null ? MapEvent.ENTRY_INSERTED : MapEvent.ENTRY_UPDATED,
                oKey, oOld, oValue);
        return oOld;
        }

    /**
    * Store each entry with put.
    */
    public void putAll(Map map)
        {
        // ConcurrentHashMap.putAll does not go through put. This override routes each entry
        // through put so that each one fires an event.
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            put(entry.getKey(), entry.getValue());
            }
        }

    /**
    * Remove the entry and fire a delete event if there was one.
    */
    public Object remove(Object oKey)
        {
        Object oOld = super.remove(oKey);
        // Removing a key that is absent changes nothing and fires no event.
        if (oOld != null)
            {
            fire(MapEvent.ENTRY_DELETED, oKey, oOld, null);
            }
        return oOld;
        }

    /**
    * Remove each entry, firing a delete event for each.
    */
    public void clear()
        {
        // Each entry is removed through remove so that it gets a delete event. The weakly
        // consistent iterator allows this, but entries added meanwhile may survive the clear.
        for (Iterator iter = keySet().iterator(); iter.hasNext(); )
            {
            remove(iter.next());
            }
        }

    // ----- internal -------------------------------------------------------

    /**
    * Send an event to each listener.
    */
    private void fire(int nId, Object oKey, Object oValueOld, Object oValueNew)
        {
        List listListener = m_listListener;
        // Building the event is skipped when nobody listens.
        if (listListener.isEmpty())
            {
            return;
            }

        MapEvent evt = new MapEvent(this, nId, oKey, oValueOld, oValueNew);
        // This loop runs over a snapshot of the listeners. If a listener throws, the rest are
        // skipped, yet the change has already been applied.
        for (Iterator iter = listListener.iterator(); iter.hasNext(); )
            {
            evt.dispatch((MapListener) iter.next());
            }
        }

    // ----- data members ---------------------------------------------------

    /**
    * The listeners.
    */
    private final List m_listListener = new CopyOnWriteArrayList();
    }
