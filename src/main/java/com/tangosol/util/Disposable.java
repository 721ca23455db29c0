package com.tangosol.util;

/**
* A resource that releases what it holds when it is disposed of.
*/
public interface Disposable
    {
    }
