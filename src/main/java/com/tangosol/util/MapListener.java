package com.tangosol.util;

import java.util.EventListener;

/**
* A listener for changes to an ObservableMap.
*/
public interface MapListener
        extends EventListener
    {
    /**
    * Called after an entry is inserted.
    */
    public void entryInserted(MapEvent evt);

    /**
    * Called after an entry is updated.
    */
    public void entryUpdated(MapEvent evt);

    /**
    * Called after an entry is deleted.
    */
    public void entryDeleted(MapEvent evt);
    }
