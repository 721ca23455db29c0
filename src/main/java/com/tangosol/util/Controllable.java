package com.tangosol.util;

/**
* A component that can be started and stopped.
*/
public interface Controllable
    {
    /**
    * Stop the component at once.
    */
    public void stop();

    /**
    * Check whether the component is running.
    */
    public boolean isRunning();
    }
