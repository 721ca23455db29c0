package com.tangosol.util;

/**
* An unchecked exception that carries another exception as its cause.
*/
public class WrapperException
        extends RuntimeException
    {
    /**
    * Construct a WrapperException for the given exception.
    */
    public WrapperException(Throwable e)
        {
        // The message becomes the cause's toString(), or null when the cause is null.
        super(e);
        }
    }
