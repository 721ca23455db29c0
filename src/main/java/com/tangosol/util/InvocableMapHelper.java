package com.tangosol.util;

import com.tangosol.util.extractor.KeyExtractor;
import com.tangosol.util.filter.EntryFilter;

import java.util.Map;

/**
* Static helpers that apply filters and extractors to map entries.
*/
public class InvocableMapHelper
    {
    /**
    * Test the entry: an EntryFilter tests the whole entry, any other filter
    * tests the value.
    */
    public static boolean evaluateEntry(Filter filter, Map.Entry entry)
        {
        // An EntryFilter gets the whole entry, so it can test the key as well. Any other filter
        // sees only the value and never the key.
        return filter instanceof EntryFilter
                ? ((EntryFilter) filter).evaluateEntry(entry)
                : filter.evaluate(entry.getValue());
        }

    /**
    * Extract from the entry: a KeyExtractor extracts from the key, any other
    * extractor from the value.
    */
    public static Object extractFromEntry(ValueExtractor extractor, Map.Entry entry)
        {
        // The KeyExtractor's own extract is bypassed here. Its inner extractor is applied to the
        // key, which is what makes it read keys.
        return extractor instanceof KeyExtractor
                ? ((KeyExtractor) extractor).getExtractor().extract(entry.getKey())
                : extractor.extract(entry.getValue());
        }
    }
