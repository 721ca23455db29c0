package com.tangosol.util;

/**
* Turns an object into another form.
*/
public interface Converter
    {
    /**
     * Return the converted form of the object.
     */
    public Object convert(Object o);
    }
