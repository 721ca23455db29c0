/*
 * A poll attached to one TransferRequest. It stores the value of the TransferResponse as its
 * result and, on completion, passes that result to the service's onTransferRequestCompleted. When
 * no non-null result was recorded, it reports RESPONSE_REJECT instead, so the service always gets
 * an outcome. The poll's parent is the request, so get_Module climbs two parents to reach the
 * service.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.util.Base;

public class PartitionedService$TransferRequest$Poll
        extends Poll {
    public PartitionedService$TransferRequest$Poll() {
        this(null, null, true);
    }

    public PartitionedService$TransferRequest$Poll(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    public void __init()
    {
        // private initialization
        __initPrivate();

        // signal the end of the initialization
        set_Constructed(true);
    }

    // Private initializer
    protected void __initPrivate()
    {
        
        super.__initPrivate();
    }

    public String getDescription()
    {
        // The text starts with a separator because it is appended to other descriptive text; it
        // shows the current result and the parent request's partition.
        return ", Result="
               + getResult()
               + ", Partition="
               + ((PartitionedService$TransferRequest)get_Parent()).getPartition();
    }

    static public Class get_CLASS()
    {
        Class clz;
        try {clz=Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/PartitionedService$TransferRequest$Poll".replace('/', '.'));}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
        return clz;
    }

    public static Component get_Instance() {
        return new PartitionedService$TransferRequest$Poll();
    }

    private final Component get_Module() {
        return get_Parent().
                get_Parent();
    }

    protected void onCompletion()
    { PartitionedService service = (PartitionedService)getService();

      PartitionedService$TransferRequest msgRequest = (PartitionedService$TransferRequest)get_Parent();

      Object oResult = getResult();
      // A completion without a recorded response value is treated as a rejection, so the service
      // never receives a null outcome.
      if(oResult == null) {
          oResult = Base.makeInteger(PartitionedService$TransferRequest.RESPONSE_REJECT);
      }

      // The service is told the outcome before the base class finishes completion processing.
      service.onTransferRequestCompleted(msgRequest, oResult);
      
      super.onCompletion();
    }

    public void onResponse(Message msg)
    { setResult(((PartitionedService$TransferResponse)msg).getValue());
      super.onResponse(msg);
    }
}
