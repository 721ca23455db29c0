package com.tangosol.net;

/**
* A factory of caches and services that is driven by its configuration.
*/
public interface ConfigurableCacheFactory
    {
    }
