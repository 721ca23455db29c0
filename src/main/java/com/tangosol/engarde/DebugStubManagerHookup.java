package com.tangosol.engarde;

import com.tangosol.util.Base;

/**
* A simple debugging implementation of the EnGarde StubManager hookup.
*/
public class DebugStubManagerHookup
        extends Base
        implements StubManagerHookup
    {
    /**
    * Pass notification of a new StubManager instance to the hookup
    *
    * @param mgr  the StubManager instance
    */
    public void registerManager(StubManager mgr)
        {
        out("DebugStubManagerHookup.registerManager: " + mgr);
        }

    /**
    * Instantiate a StubRouter for the given resource type.
    *
    * @param sResourceType the type of the resource; es "servlet" or "ejb"
    *
    * @return a new StubRouter
    */
    public StubRouter instantiateRouter(String sResourceType)
        {
        // Routers start inactive, and an inactive router's check returns true without calling
        // checkInternal, so the new router is activated before it is returned.
        StubRouter router;
        // Matching is exact and case-sensitive; a null type throws NullPointerException and any
        // other string throws IllegalArgumentException.
        if (sResourceType.equals("servlet"))
            {
            router = new ServletRouter();
            }
        else if (sResourceType.equals("ejb"))
            {
            router = new EjbRouter();
            }
        else
            {
            throw new IllegalArgumentException("Unknown resource type: "
                    + sResourceType);
            }

        // make sure that the router is active
        router.setActive(true);

        return router;
        }

    /**
    * Pass notification of a new StubRouter instance to the hookup
    *
    * @param stub  the StubRouter instance
    */
    public void registerRouter(StubRouter stub)
        {
        out("DebugStubManagerHookup.registerRouter: " + stub);
        }
    }
