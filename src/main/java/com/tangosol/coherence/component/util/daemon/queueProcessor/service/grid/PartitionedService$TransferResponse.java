/*
 * The reply to a TransferRequest, carrying a single value object, which is the only field
 * serialized. After the reply is sent, onSent re-enables transfer on every partition in the
 * optional primary partition set. That set is transient, so it has effect only on the member that
 * sends the reply.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.WrapperException;

import java.io.IOException;

public class PartitionedService$TransferResponse
        extends Message {
    private transient PartitionSet __m_PrimaryPartitions;
    private Object __m_Value;

    public PartitionedService$TransferResponse() {
        this(null, null, true);
    }

    public PartitionedService$TransferResponse(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    public void __init()
    { 
    __initPrivate();
    try {
        setBufferUsageCounter(1);
        setMessageType(38);
        // Asks for sent notification, which onSent depends on to re-enable partitions after the
        // reply goes out.
        setNotifySent(true);} catch (Exception e) {throw new WrapperException(e);}
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    public PartitionSet getPrimaryPartitions() {
        return this.__m_PrimaryPartitions;
    }

    public Object getValue() {
        return this.__m_Value;
    }

    static public Class get_CLASS()
    {
        Class clz;
        try {clz=Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/PartitionedService$TransferResponse".replace('/', '.'));}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
        return clz;
    }

    public static Component get_Instance() {
        return new PartitionedService$TransferResponse();
    }

    private final Component get_Module() {
        return get_Parent();
    }

    public void onSent()
    { 
      PartitionSet partsPrimary = getPrimaryPartitions();
      // With no primary set attached, sending triggers nothing more.
      if(partsPrimary == null) {
          return;
      }

      PartitionedService service = (PartitionedService)getService();
      PartitionedService$PartitionControl[] aControl = service.getPartitionControl();
      // Walks the set in ascending order until next returns a negative value. For example, the set
      // {2, 5} gives next(0)=2, next(3)=5, and then next(6) ends the loop.
      for(int iPartition = partsPrimary.next(0); iPartition >= 0;
              iPartition = partsPrimary.next(iPartition + 1)) {
          aControl[iPartition].enableTransfer();
      }
    }

    public void read(ReadBuffer.BufferInput input)
            throws IOException {
        // Reads only the value, matching write; primary partitions never travel.
        setValue(readObject(input));
    }

    public void setPrimaryPartitions(PartitionSet parts)
    { this.__m_PrimaryPartitions = parts;
    }

    public void setValue(Object oValue)
    { this.__m_Value = oValue;
    }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException {
        writeObject(output, getValue());
    }
}
