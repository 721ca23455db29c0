package com.tangosol.util;

import java.util.EventObject;

/**
* A change to an entry of an ObservableMap.
*/
public class MapEvent
        extends EventObject
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a MapEvent.
    */
    public MapEvent(ObservableMap map, int nId, Object oKey, Object oValueOld,
            Object oValueNew)
        {
        // EventObject throws IllegalArgumentException for a null source, so every event needs a
        // map.
        super(map);
        // The id is not checked here. A value other than the three constants fails only later, in
        // dispatch.
        m_nId       = nId;
        m_oKey      = oKey;
        m_oValueOld = oValueOld;
        m_oValueNew = oValueNew;
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the map that changed.
    */
    public ObservableMap getMap()
        {
        // The source is always the ObservableMap given to the constructor, so this cast cannot
        // fail.
        return (ObservableMap) getSource();
        }

    /**
    * Return ENTRY_INSERTED, ENTRY_UPDATED or ENTRY_DELETED.
    */
    public int getId()
        {
        return m_nId;
        }

    /**
    * Return the key.
    */
    public Object getKey()
        {
        return m_oKey;
        }

    /**
    * Return the value before the change.
    */
    public Object getOldValue()
        {
        return m_oValueOld;
        }

    /**
    * Return the value after the change.
    */
    public Object getNewValue()
        {
        return m_oValueNew;
        }

    // ----- dispatch -------------------------------------------------------

    /**
    * Call the listener method that matches the id.
    */
    public void dispatch(MapListener listener)
        {
        // Exactly one listener method is called per event, chosen by the id.
        switch (m_nId)
            {
            case ENTRY_INSERTED:
                listener.entryInserted(this);
                break;

            case ENTRY_UPDATED:
                listener.entryUpdated(this);
                break;

            case ENTRY_DELETED:
                listener.entryDeleted(this);
                break;

            default:
                // An unknown id reaches no listener and throws instead.
                throw new IllegalStateException("unknown event id: " + m_nId);
            }
        }

    // ----- constants ------------------------------------------------------

    /**
    * An entry was inserted.
    */
    public static final int ENTRY_INSERTED = 1;

    /**
    * An entry was updated.
    */
    public static final int ENTRY_UPDATED = 2;

    /**
    * An entry was deleted.
    */
    public static final int ENTRY_DELETED = 3;

    // ----- data members ---------------------------------------------------

    /**
    * The event id.
    */
    private final int m_nId;

    /**
    * The key.
    */
    private final Object m_oKey;

    /**
    * The value before the change.
    */
    private final Object m_oValueOld;

    /**
    * The value after the change.
    */
    private final Object m_oValueNew;
    }
