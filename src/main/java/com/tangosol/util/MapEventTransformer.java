package com.tangosol.util;

/**
* Changes a MapEvent before it is delivered, or suppresses it.
*/
public interface MapEventTransformer
    {
    /**
    * Return the event to deliver, or null to deliver none.
    */
    public MapEvent transform(MapEvent event);
    }
