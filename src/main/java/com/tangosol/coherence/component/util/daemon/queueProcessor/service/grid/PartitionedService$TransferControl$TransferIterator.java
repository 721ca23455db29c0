package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;

/**
 * An iteration over the transfers in progress of a TransferControl.
 */
public class PartitionedService$TransferControl$TransferIterator
        extends    Util
    {
    // Initializing constructor
    public PartitionedService$TransferControl$TransferIterator(String sName, Component compParent, boolean fInit)
        {
        // This class defines no __init; when fInit is set, the inherited one runs.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedService$TransferControl$TransferIterator.class;
        }
    }
