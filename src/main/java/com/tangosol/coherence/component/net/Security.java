package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;

/**
 * The checkpoint that members pass to join a secured service. No security
 * framework is configured in this program: getInstance() returns null and
 * services are not secured.
 */
public abstract class Security
        extends    Component
    {
    // Initializing constructor
    public Security(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    /**
     * The configured security checkpoint, or null.
     */
    public static Security getInstance()
        {
        // Always null here. Callers must treat null as no checkpoint and skip verification.
        return null;
        }

    /**
     * Check that the member passed the checkpoint before it joins the
     * service; throw otherwise.
     */
    public abstract void verifySecureContext(Grid service, String sServiceName, Member member);
    }
