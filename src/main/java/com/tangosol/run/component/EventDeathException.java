package com.tangosol.run.component;

/**
* Thrown to stop the processing of an event.
*/
public class EventDeathException
        extends RuntimeException
    {
    /**
    * Construct an EventDeathException with a detail message.
    */
    public EventDeathException(String s)
        {
        // The message is the only detail; no cause is kept.
        super(s);
        }
    }
