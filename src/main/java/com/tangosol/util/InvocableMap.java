package com.tangosol.util;

import java.util.Map;

/**
* A Map against whose entries processors can be invoked.
*/
public interface InvocableMap
        extends Map
    {
    /**
    * Run the processor against the entry of the key and return its result.
    */
    public Object invoke(Object oKey, EntryProcessor agent);

    /**
    * An entry of an InvocableMap.
    */
    public interface Entry
            extends Map.Entry
        {
        /**
        * Check whether the entry exists in the map.
        */
        public boolean isPresent();

        /**
        * Remove the entry from the map; a synthetic removal is not a change
        * made by the caller.
        */
        public void remove(boolean fSynthetic);
        }

    /**
    * An agent that processes entries of an InvocableMap.
    */
    public interface EntryProcessor
        {
        /**
        * Process the entry and return the result.
        */
        public Object process(Entry entry);
        }
    }
