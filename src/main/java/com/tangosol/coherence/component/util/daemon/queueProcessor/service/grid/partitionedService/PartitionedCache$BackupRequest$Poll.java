package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;

/**
 * Sends the answer to the client once the backup owners have answered or
 * left.
 */
public class PartitionedCache$BackupRequest$Poll
        extends    Poll
    {
    // Initializing constructor
    public PartitionedCache$BackupRequest$Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$BackupRequest$Poll.class;
        }

    /**
     * The client's answer is posted only here, so the client hears back after the backup owners
     * have answered or left.
     */
    protected void onCompletion()
        {
        getService().post(((PartitionedCache$BackupRequest) get_Parent()).getClientResponse());
        super.onCompletion();
        }
    }
