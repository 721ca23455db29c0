/*
 * A message carrying one step of a partition transfer: the partition number, the store index,
 * flags marking the last message for the partition and for the whole transfer, and the partition's
 * ownership. write and read use the same field order: base fields, the partition int, the store as
 * one byte, the two flags, then the Ownership. On receipt, the message is handed to the service's
 * onTransferRequest. Each request owns a child Poll that collects the TransferResponse.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.net.partition.Ownership;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.LongArray;
import com.tangosol.util.WrapperException;

import java.io.IOException;

public class PartitionedService$TransferRequest
        extends RequestMessage {
    /**
     * Outcome codes for a transfer response; the Poll reports RESPONSE_REJECT when no result
     * arrived.
     */
    public static final int RESPONSE_BACKUP = 1;
    public static final int RESPONSE_INCOMPLETE = 0;
    public static final int RESPONSE_REJECT = -1;
    public static final int RESPONSE_RELEASE = -2;
    private boolean __m_LastInPartition;
    private boolean __m_LastInTransfer;
    private Ownership __m_Owners;
    private int __m_Partition;
    private LongArray __m_PendingResults;
    /**
     * Set on the sending side by TransferControl.recordTransfer and never serialized.
     */
    private transient Member __m_Recipient;
    private int __m_Store;

    public PartitionedService$TransferRequest() {
        this(null, null, true);
    }

    public PartitionedService$TransferRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    public void __init()
    { __initPrivate();
      try {
        setBufferUsageCounter(1);
        setMessageType(34);} catch (Exception e) {throw new WrapperException(e);}
        // Each request gets its own Poll child named "Poll", which tracks the response and
        // completion.
        _addChild(new PartitionedService$TransferRequest$Poll("Poll", this, true), "Poll");
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    public String getDescription() {
        return "Partition=" + getPartition() +
               ", LastInTransfer=" + isLastInTransfer();
    }

    public Ownership getOwners() {
        return this.__m_Owners;
    }

    public int getPartition() {
        return this.__m_Partition;
    }

    public LongArray getPendingResults() {
        return this.__m_PendingResults;
    }

    public Member getRecipient() {
        return this.__m_Recipient;
    }

    public int getStore() {
        return this.__m_Store;
    }

    static public Class get_CLASS()
    {
        Class clz;
        try {clz=Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/PartitionedService$TransferRequest".replace('/', '.'));}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
        return clz;
    }

    public static Component get_Instance() {
        return new PartitionedService$TransferRequest();
    }

    private final Component get_Module() {
        return get_Parent();
    }

    public boolean isLastInPartition() {
        return this.__m_LastInPartition;
    }

    public boolean isLastInTransfer() {
        return this.__m_LastInTransfer;
    }

    public void onReceived()
    { ((PartitionedService)getService()).onTransferRequest(this);
    }

    public void read(ReadBuffer.BufferInput input)
            throws IOException {
      super.read(input);

      setPartition(ExternalizableHelper.readInt(input));
      // The store goes over the wire as a single unsigned byte, so only values 0 to 255 survive; a
      // store of 256 would be written as its low byte and read back as 0.
      setStore(input.readUnsignedByte());
      setLastInPartition(input.readBoolean());
      setLastInTransfer(input.readBoolean());

      // A new Ownership is created and filled from the stream, so the received message does not
      // share an instance with the sender.
      Ownership owners = new Ownership();
      owners.readExternal(input);
      setOwners(owners);
    }

    public void setLastInPartition(boolean fLast)
    { this.__m_LastInPartition = fLast;
    }

    public void setLastInTransfer(boolean fLast)
    { this.__m_LastInTransfer = fLast;
    }

    public void setOwners(Ownership owners)
    { this.__m_Owners = owners;
    }

    public void setPartition(int iPartition)
    { this.__m_Partition = iPartition;
    }

    /**
     * Pending results are local state and are not part of write or read.
     */
    public void setPendingResults(LongArray arrayResults)
    { this.__m_PendingResults = arrayResults;
    }

    public void setRecipient(Member member)
    { this.__m_Recipient = member;
    }

    public void setStore(int nStore)
    { this.__m_Store = nStore;
    }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException {
        super.write(output);
        ExternalizableHelper.writeInt(output, getPartition());
        output.writeByte(getStore());
        output.writeBoolean(isLastInPartition());
        output.writeBoolean(isLastInTransfer());
        // Owners must be set before the message is written.
        getOwners().writeExternal(output);
    }
}
