package com.tangosol.util.extractor;

import com.tangosol.util.ValueExtractor;

/**
* A ValueExtractor that builds and uses its own index.
*/
public interface IndexAwareExtractor
        extends ValueExtractor
    {
    }
