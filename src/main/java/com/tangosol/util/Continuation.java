package com.tangosol.util;

/**
* The rest of a task, run with the result of the part before it.
*/
public interface Continuation
    {
    /**
    * Run the rest of the task with the result.
    */
    public void proceed(Object oResult);
    }
