package com.tangosol.util.filter;

import com.tangosol.util.Filter;

import java.util.Map;
import java.util.Set;

/**
* An EntryFilter that can use the indexes of a map to narrow the keys it
* must test.
*/
public interface IndexAwareFilter
        extends EntryFilter
    {
    /**
    * Estimate how much work the filter takes against the keys with the
    * indexes (a smaller number is better).
    */
    public int calculateEffectiveness(Map mapIndex, Set setKeys);

    /**
    * Remove from the keys those that the indexes show fail; return the
    * filter that remains to be evaluated, or null if none.
    */
    public Filter applyIndex(Map mapIndex, Set setKeys);
    }
