package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;

/**
 * Closes at the first answer to a distribution request: a transfer means
 * success, a Response or the member's departure failure.
 */
public class PartitionedService$DistributionRequest$Poll
        extends    Poll
    {
    // Initializing constructor
    public PartitionedService$DistributionRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedService$DistributionRequest$Poll.class;
        }

    public void onResponse(Message msg)
        {
        // The result is set before super.onResponse, which closes the poll at the first answer, so
        // onCompletion sees it. A Response gives false.
        setResult(Boolean.valueOf(msg instanceof PartitionedService$TransferRequest));
        super.onResponse(msg);
        }

    protected void onCompletion()
        {
        // When the member leaves, no answer sets the result. It stays null, and
        // Boolean.TRUE.equals turns that into failure.
        PartitionedService$DistributionRequest msgRequest = (PartitionedService$DistributionRequest) get_Parent();
        ((PartitionedService) getService()).getDistributionStrategy()
                .onDistributionCompleted(msgRequest.getSourceMember(), Boolean.TRUE.equals(getResult()));
        // The strategy is told before the base completion runs.
        super.onCompletion();
        }
    }
