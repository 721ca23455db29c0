package com.tangosol.util;

/**
* A component that can be started and stopped.
*/
public interface Controllable
    {
    }
