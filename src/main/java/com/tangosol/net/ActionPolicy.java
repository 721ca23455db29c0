package com.tangosol.net;

/**
* Decides whether an action may be taken by a service.
*/
public interface ActionPolicy
    {
    }
