package com.tangosol.util.processor;

import com.tangosol.util.InvocableMap;

import java.io.Serializable;

/**
* A base for serializable entry processors.
*/
public abstract class AbstractProcessor
        implements InvocableMap.EntryProcessor, Serializable
    {
    }
