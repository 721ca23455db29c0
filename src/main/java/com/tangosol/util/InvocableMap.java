package com.tangosol.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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
    * Run the processor against the entries of the keys; return the results
    * by key.
    */
    public Map invokeAll(Collection colKeys, EntryProcessor agent);

    /**
    * Run the processor against the entries that the filter selects; return
    * the results by key.
    */
    public Map invokeAll(Filter filter, EntryProcessor agent);

    /**
    * Run the aggregator over the entries that the filter selects.
    */
    public Object aggregate(Filter filter, EntryAggregator agent);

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

        /**
        * Process each of the entries; return the results by key.
        */
        public default Map processAll(Set setEntries)
            {
            // LinkedHashMap keeps the results in the set's iteration order.
            Map mapResult = new LinkedHashMap();
            for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
                {
                // Each item must be an InvocableMap.Entry, or the cast fails.
                Entry entry = (Entry) iter.next();
                // A repeated key keeps only the last result; null results are stored too.
                mapResult.put(entry.getKey(), process(entry));
                }
            return mapResult;
            }
        }

    /**
    * An agent that computes one result over a set of entries.
    */
    public interface EntryAggregator
        {
        /**
         * Return one result computed over all the entries.
         */
        public Object aggregate(Set setEntries);
        }
    }
