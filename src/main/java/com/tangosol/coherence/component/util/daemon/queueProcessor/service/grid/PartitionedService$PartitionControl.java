package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;

/**
 * The transfer state of one partition on this member.
 */
public class PartitionedService$PartitionControl
        extends    Component
    {
    // ---- Fields declarations ----

    public static final int XFER_NONE    = 0;
    /**
     * A new control starts at XFER_NONE, since the field defaults to 0.
     */
    public static final int XFER_STARTED = 1;
    public static final int XFER_SENT    = 2;

    /**
     * Property TransferEnabled
     *
     * False while the partition must stay on this member.
     */
    private boolean __m_TransferEnabled = true;

    /**
     * Property TransferState
     */
    private int __m_TransferState;

    // Initializing constructor
    public PartitionedService$PartitionControl(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedService$PartitionControl.class;
        }

    /**
     * Not counted: one enableTransfer undoes any number of preventTransfer calls. A new control
     * starts enabled.
     */
    public void preventTransfer()
        {
        __m_TransferEnabled = false;
        }

    public void enableTransfer()
        {
        __m_TransferEnabled = true;
        }

    public boolean isTransferEnabled()
        {
        return __m_TransferEnabled;
        }

    public int getTransferState()
        {
        return __m_TransferState;
        }

    /**
     * Any int is stored unchecked; the XFER_ constants are the states defined here.
     */
    public void setTransferState(int nState)
        {
        __m_TransferState = nState;
        }
    }
