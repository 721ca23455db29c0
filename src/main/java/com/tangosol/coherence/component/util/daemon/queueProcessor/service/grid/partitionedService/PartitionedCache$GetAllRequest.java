/*
 * Key-set request message that the service handles through onGetAllRequest when run. It adds an
 * int size threshold to the base fields. The threshold is written after the superclass's fields
 * and read back in the same order, so write and read must stay symmetric. It also reports its key
 * set as sorted and registers a Poll child class.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.requestMessage.distributedCacheRequest.KeySetRequest;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.io.IOException;
import java.util.Map;

public class PartitionedCache$GetAllRequest
        extends KeySetRequest {
    /**
     * Exchanged only through read and write, each as a single int placed after the superclass
     * data.
     */
    private int __m_SizeThreshold;
    private static ListMap __mapChildren;

    static {
        __initStatic();
    }

    public PartitionedCache$GetAllRequest() {
        this(null, null, true);
    }

    public PartitionedCache$GetAllRequest(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }

    public void __init() {
        __initPrivate();
        try {
            // Sets the buffer usage counter to 1 and fixes the message type used for this request.
            // Any exception from these setters is rethrown wrapped in WrapperException.
            setBufferUsageCounter(1);
            setMessageType(58);
        } catch (Exception e) {
            throw new WrapperException(e);
        }
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    private static void __initStatic() {
        // state initialization: static initializer and static variable initializations
        com.tangosol.util.ListMap mapChildren = new ListMap();
        mapChildren.put("Poll", PartitionedCache$GetAllRequest$Poll.get_CLASS());
        __mapChildren = mapChildren;
    }

    public int getSizeThreshold() {
        return __m_SizeThreshold;
    }

    public static Class get_CLASS() {
        try {
            return Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/partitionedService/PartitionedCache$GetAllRequest".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected Map get_ChildClasses() {
        return __mapChildren;
    }

    public static Component get_Instance() {
        return new PartitionedCache$GetAllRequest();
    }

    private final Component get_Module() {
        return get_Parent();
    }

    /**
     * Always returns true, so the base key-set request treats this request's keys as sorted.
     */
    public boolean isKeySetSorted() {
        return true;
    }

    public void read(ReadBuffer.BufferInput input)
            throws IOException {
        super.read(input);
        // Must come after super.read, matching write, which appends the threshold after the
        // superclass fields.
        setSizeThreshold(ExternalizableHelper.readInt(input));
    }

    public void run() {
        ((PartitionedCache) getService()).onGetAllRequest(this);
    }

    public void setSizeThreshold(int cbLimit) {
        __m_SizeThreshold = cbLimit;
    }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException {
        super.write(output);
        ExternalizableHelper.writeInt(output, getSizeThreshold());
    }
}
