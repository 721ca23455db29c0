package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * Takes the id that the senior gave the service name as its result.
 */
public class ClusterService$ServiceRegisterRequest$Poll
        extends    Poll
    {
    public ClusterService$ServiceRegisterRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$ServiceRegisterRequest$Poll.class;
        }

    /**
     * A negative id means the responder did not assign an id, so no result is set and no service
     * info is recorded from it.
     */
    public void onResponse(Message msg)
        {
        ClusterService$ServiceUpdateResponse msgResponse = (ClusterService$ServiceUpdateResponse) msg;
        int                                  nId         = msgResponse.getServiceId();
        if (nId >= 0)
            {
            ((ClusterService) getService()).ensureServiceInfo(nId, msgResponse.getServiceName(), msgResponse.getServiceType());
            setResult(Integer.valueOf(nId));
            }
        // The base handling runs for every response, including ones with no id.
        super.onResponse(msg);
        }
    }
