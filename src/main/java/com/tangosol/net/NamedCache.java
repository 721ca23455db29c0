package com.tangosol.net;

import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.MapListener;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.ValueExtractor;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
* A cache of a cache service, known by its name.
*/
public interface NamedCache
        extends ObservableMap, InvocableMap
    {
    public String getCacheName();

    public CacheService getCacheService();

    /**
    * Return the entries of the keys that the cache holds.
    */
    public Map getAll(Collection colKeys);

    /**
    * Return the keys of the entries that the filter selects.
    */
    public Set keySet(Filter filter);

    /**
    * Return the entries that the filter selects.
    */
    public Set entrySet(Filter filter);

    /**
     * Add an index of the extractor's values; fOrdered asks for a sorted index that uses the
     * comparator.
     */
    public void addIndex(ValueExtractor extractor, boolean fOrdered, Comparator comparator);

    /**
     * Remove the index that was added with this extractor.
     */
    public void removeIndex(ValueExtractor extractor);

    /**
    * Add a listener for the changes that the filter selects (all if null); a
    * filter that is also a MapEventTransformer changes each event first.
    */
    public void addMapListener(MapListener listener, Filter filter, boolean fLite);

    /**
     * Remove a listener that was added with the same filter.
     */
    public void removeMapListener(MapListener listener, Filter filter);
    }
