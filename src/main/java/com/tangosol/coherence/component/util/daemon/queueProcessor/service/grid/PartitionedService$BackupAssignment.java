package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * Tells a member of a change of a partition's backup ownership.
 */
public class PartitionedService$BackupAssignment
        extends    RequestMessage
    {
    // ---- Fields declarations ----

    public static final int REQUEST_ANNOUNCE     = 0;
    /**
     * The values travel as ints and are compared in onBackupAssignment, so sender and receiver
     * must agree on them.
     */
    public static final int REQUEST_CONFIRM      = 1;
    public static final int REQUEST_INDEX_CHANGE = 2;
    public static final int REQUEST_RELEASE      = 3;

    /**
     * NewBackupOwner and PrimaryOwner are member ids; onBackupAssignment reads them only for
     * INDEX_CHANGE and RELEASE.
     */
    private int __m_NewBackupOwner;
    private int __m_Partition;
    private int __m_PrimaryOwner;
    private int __m_RequestType;
    /**
     * The index into a partition's owner row: 0 is the primary owner, 1 to BackupCount are the
     * backups.
     */
    private int __m_Store;

    // Initializing constructor
    public PartitionedService$BackupAssignment(String sName, Component compParent, boolean fInit)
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
        setMessageType(30);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return PartitionedService$BackupAssignment.class;
        }

    /**
     * All handling, including the reply to CONFIRM, is done by the service.
     */
    public void onReceived()
        {
        ((PartitionedService) getService()).onBackupAssignment(this);
        }

    /**
     * Must read in the order write sends: partition, store, request type, new backup owner,
     * primary owner.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setPartition(ExternalizableHelper.readInt(input));
        setStore(ExternalizableHelper.readInt(input));
        setRequestType(ExternalizableHelper.readInt(input));
        setNewBackupOwner(ExternalizableHelper.readInt(input));
        setPrimaryOwner(ExternalizableHelper.readInt(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getPartition());
        ExternalizableHelper.writeInt(output, getStore());
        ExternalizableHelper.writeInt(output, getRequestType());
        ExternalizableHelper.writeInt(output, getNewBackupOwner());
        ExternalizableHelper.writeInt(output, getPrimaryOwner());
        }

    public String getDescription()
        {
        // The owner ids are left out of the description.
        return "Partition=" + getPartition() + ", Store=" + getStore() + ", RequestType=" + getRequestType();
        }

    public int getNewBackupOwner()
        {
        return __m_NewBackupOwner;
        }

    public void setNewBackupOwner(int nMember)
        {
        __m_NewBackupOwner = nMember;
        }

    public int getPartition()
        {
        return __m_Partition;
        }

    public void setPartition(int iPartition)
        {
        __m_Partition = iPartition;
        }

    public int getPrimaryOwner()
        {
        return __m_PrimaryOwner;
        }

    public void setPrimaryOwner(int nMember)
        {
        __m_PrimaryOwner = nMember;
        }

    public int getRequestType()
        {
        return __m_RequestType;
        }

    public void setRequestType(int nType)
        {
        __m_RequestType = nType;
        }

    public int getStore()
        {
        return __m_Store;
        }

    public void setStore(int iStore)
        {
        __m_Store = iStore;
        }
    }
