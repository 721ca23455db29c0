package com.tangosol.net;

import java.util.EventListener;

/**
* Receives the events of members joining and leaving a service.
*/
public interface MemberListener
        extends EventListener
    {
    /**
     * MemberEvent.dispatch calls each of these methods for the event id it names.
     */
    public void memberJoined(MemberEvent evt);

    public void memberLeaving(MemberEvent evt);

    public void memberLeft(MemberEvent evt);
    }
