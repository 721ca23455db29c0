package com.tangosol.engarde;

/**
* The application server specific part of the StubManager: it creates the
* routers and is told of the manager and of each router it registers.
*/
public interface StubManagerHookup
    {
    /**
    * Pass notification of a new StubManager instance to the hookup.
    */
    public void registerManager(StubManager mgr);

    /**
    * Instantiate a StubRouter for the given resource type.
    */
    public StubRouter instantiateRouter(String sResourceType);

    /**
    * Pass notification of a new StubRouter instance to the hookup.
    */
    public void registerRouter(StubRouter stub);
    }
