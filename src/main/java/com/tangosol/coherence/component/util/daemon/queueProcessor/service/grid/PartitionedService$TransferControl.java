/*
 * Tracks this member's outgoing partition transfer to one destination and queues incoming transfer
 * messages from each sending member. A send is set up with preparePrimaryTransfer or
 * prepareBackupTransfer, both of which assert no transfer is in progress. recordTransfer then
 * addresses each outgoing message, adds its byte count, records the partition's store and marks
 * the partition started, returning whether a limit is reached. onTransmitCompleted and
 * onTransmitRejected drop partitions, and reset runs when none are left. On the receive side,
 * onReceiveStarted appends messages to a per-sender list that commit, rollback or member departure
 * removes. Per-partition transfer state lives in the parent service's partition controls, and
 * backup ownership changes are posted as BackupAssignment messages.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.util.Continuation;
import com.tangosol.util.ListMap;
import com.tangosol.util.PrimitiveSparseArray;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartitionedService$TransferControl
        extends Component {
    /**
     * When non-null, recordTransfer sends outgoing messages as responses to this request; null
     * marks a backup transfer addressed directly to the target member.
     */
    private RequestMessage __m_DistributionRequest;
    /**
     * Maps each sending Member to the List of TransferRequest messages received from it, in
     * arrival order; a key exists only while that sender's transfer is open.
     */
    private Map             __m_IncomingTransfers;
    /**
     * Partition number mapped to store index for each partition recorded but not yet completed or
     * rejected; its size is the transfer count, so a non-empty array means a transfer is in
     * progress.
     */
    private PrimitiveSparseArray __m_PartitionsOut;
    private Member          __m_ToMember;
    private int             __m_TransferCountLimit;
    private long            __m_TransferSizeLimit;
    /**
     * Running sum of the byte counts passed to recordTransfer; reset sets it back to zero.
     */
    private long            __m_TransferredBytes;
    private static ListMap __mapChildren;

    static {
        __initStatic();
    }

    public PartitionedService$TransferControl() {
        this(null, null, true);
    }

    public PartitionedService$TransferControl(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit) {
            __init();
        }
    }

    /**
     * Creates the empty incoming map and partitions-out array before marking the component
     * constructed; a checked failure is rethrown inside a WrapperException.
     */
    public void __init()
    { __initPrivate();
      try {
        setIncomingTransfers(new HashMap());
        setPartitionsOut(new PrimitiveSparseArray());} catch (Exception e) {throw new WrapperException(e);}
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    private static void __initStatic() {
        __mapChildren = new ListMap();
        // Registers the child class so that _newChild("TransferIterator") in
        // iterateTransfersInProgress can create it.
        __mapChildren.put("TransferIterator", PartitionedService$TransferControl$TransferIterator.get_CLASS());
    }

    /**
     * Does nothing in this class; it receives the last message on commit and null from
     * onReceiveRollback.
     */
    protected void finalizeReceive(PartitionedService$TransferRequest msgTransferLast)
    { }

    protected void finalizeTransmit(PartitionedService$TransferRequest msgTransferLast) {
        // Marks the partition of the final message as sent, which moves it on from the
        // XFER_STARTED state that recordTransfer set.
        setTransferState(msgTransferLast.getPartition(),PartitionedService$PartitionControl.XFER_SENT);
    }

    public RequestMessage getDistributionRequest() {
        return this.__m_DistributionRequest;
    }

    public Map getIncomingTransfers() {
        return this.__m_IncomingTransfers;
    }

    public PartitionedService$PartitionControl getPartitionControl(int iPartition) {
        return ((PartitionedService)get_Module()).getPartitionControl(iPartition);
    }

    public PrimitiveSparseArray getPartitionsOut() {
        return this.__m_PartitionsOut;
    }

    /**
     * Returns null when the member has no open incoming transfer.
     */
    public List getQueuedTransfers(Member member) {
        return (List)getIncomingTransfers().get(member);
    }

    public Member getToMember() {
        return this.__m_ToMember;
    }

    public int getTransferCount() {
        return getPartitionsOut().getSize();
    }

    public int getTransferCountLimit() {
        return this.__m_TransferCountLimit;
    }

    public long getTransferSizeLimit() {
        return this.__m_TransferSizeLimit;
    }

    public long getTransferredBytes() {
        return this.__m_TransferredBytes;
    }

    static public Class get_CLASS()
    {
        Class clz;
        try {clz=Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/PartitionedService$TransferControl".replace('/', '.'));}
        catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
        return clz;
    }

    protected Map get_ChildClasses() {
        return __mapChildren;
    }

    public static Component get_Instance() {
        return new PartitionedService$TransferControl();
    }

    private final Component get_Module() {
        return get_Parent();
    }

    public boolean isInProgress() {
        return getTransferCount() > 0;
    }

    public boolean isIncomingTransfer(Member member) {
        return getIncomingTransfers().containsKey(member);
    }

    /**
     * An incoming transfer counts as incomplete when the newest queued message lacks the
     * last-in-transfer flag; a missing or empty list counts as complete. For example, queue [A, B]
     * where B is not last gives true.
     */
    public boolean isIncompleteTransfer(Member member) {
        List listXfers = (List)getIncomingTransfers().get(member);
        if(listXfers == null || listXfers.isEmpty()) {
            return false;
        }
        PartitionedService$TransferRequest msgXferLast = (PartitionedService$TransferRequest)listXfers.get(listXfers.size() - 1);
        return !msgXferLast.isLastInTransfer();
    }

    /**
     * Full as soon as transferred bytes reach the size limit, whatever the count; otherwise full
     * once the partition count reaches the count limit. With limits 1000 bytes and 4 partitions,
     * 1200 bytes is full, 600 bytes with 4 partitions is full, and 600 bytes with 3 is not.
     */
    public boolean isTransferFull() {
        return getTransferredBytes() < getTransferSizeLimit() ? 
                getTransferCount() >= getTransferCountLimit() : true;
    }

    public boolean isTransferInProgress(int iPartition) {
        return getPartitionsOut().exists(iPartition);
    }

    public PartitionedService$TransferControl$TransferIterator iterateTransfersInProgress() {
        return (PartitionedService$TransferControl$TransferIterator)_newChild("TransferIterator");
    }

    public void onMemberLeft(Member member) {
        // Only an unfinished incoming transfer from the departed member is rolled back; a finished
        // or absent one needs no cleanup.
        if(isIncompleteTransfer(member)) {
            onReceiveRollback(member);
        }
    }

    public void onReceiveCommitted(PartitionedService$TransferRequest msgLastTransfer) {
        _assert(msgLastTransfer.isLastInTransfer());

        // Dropping the sender's queue ends its incoming transfer, so isIncomingTransfer becomes
        // false for it.
        getIncomingTransfers().remove(msgLastTransfer.getFromMember());
        finalizeReceive(msgLastTransfer);
    }

    public void onReceiveRollback(Member memberSender) {
        getIncomingTransfers().remove(memberSender);
        finalizeReceive(null);
    }

    /**
     * Creates the sender's list on the first message and appends later ones, so the last list
     * element is always the newest message, as isIncompleteTransfer expects. Any continuation is
     * run synchronously with a null result.
     */
    public void onReceiveStarted(PartitionedService$TransferRequest msgRequest, Continuation continuation)
    { Member memberFrom = msgRequest.getFromMember();
      Map mapQueues = getIncomingTransfers();
      List listXfers = (List)mapQueues.get(memberFrom);
      if(listXfers == null) {
          listXfers = new ArrayList();
          mapQueues.put(memberFrom, listXfers);
      }
      listXfers.add(msgRequest);
      if(continuation != null) {
          continuation.proceed(null);
      }
    }

    public void onTransmitCommitted(PartitionedService$TransferRequest msgLastTransfer) {
        finalizeTransmit(msgLastTransfer);
    }

    /**
     * Resets the partition's state, removes it from partitions-out, and asserts that the removed
     * store matches the one recordTransfer stored. When the last outstanding partition is removed,
     * reset ends the transfer, and isInProgress turns false so a new prepare call is allowed.
     */
    public void onTransmitCompleted(int iPartition, int iStore) {
        PrimitiveSparseArray saInProgress = getPartitionsOut();

        setTransferState(iPartition,PartitionedService$PartitionControl.XFER_NONE);
        int iStoreXfer = (int)saInProgress.removePrimitive(iPartition);
          _assert(iStoreXfer == iStore);

        if(saInProgress.isEmpty()) {
              reset();
        }
    }

    /**
     * Does the same bookkeeping as onTransmitCompleted for a partition the receiver refused,
     * including the store check and the reset once nothing is outstanding.
     */
    public void onTransmitRejected(int iPartition, int iStore) {
        setTransferState(iPartition,PartitionedService$PartitionControl.XFER_NONE);

        PrimitiveSparseArray saInProgress = getPartitionsOut();
        int iStoreXfer = (int)saInProgress.removePrimitive(iPartition);
          _assert(iStoreXfer == iStore);

        if(saInProgress.isEmpty()) {
            reset();
        }
    }

    public void onTransmitRollback(PartitionedService$TransferRequest msgLastTransfer) {
        // Returns the rolled-back partition to XFER_NONE, then passes the last message to
        // finalizeReceive.
        setTransferState(msgLastTransfer.getPartition(),PartitionedService$PartitionControl.XFER_NONE);
        finalizeReceive(msgLastTransfer);
    }

    /**
     * Sets up a backup transfer: with no distribution request, recordTransfer addresses each
     * message directly to the member, and both the byte and partition-count limits apply.
     */
    public void prepareBackupTransfer(Member member, long cbLimit, int cPartitionLimit) {
        _assert(!isInProgress());
        setDistributionRequest(null);
        setToMember(member);
        setTransferSizeLimit(cbLimit);
        setTransferCountLimit(cPartitionLimit);
    }

    /**
     * Sets up a primary transfer to the requesting member. Messages are sent as responses to the
     * request, and the count limit is Integer.MAX_VALUE, so only the byte limit can make the
     * transfer full.
     */
    public void preparePrimaryTransfer(RequestMessage msgRequest, long cbLimit) {
        _assert(!isInProgress());
        setDistributionRequest(msgRequest);
        setToMember(msgRequest.getFromMember());
        setTransferSizeLimit(cbLimit);
        setTransferCountLimit(Integer.MAX_VALUE);
    }

    /**
     * Requires a prior prepare call, which supplies the target and limits. The returned flag lets
     * the caller stop adding partitions. For example, with a 1000-byte limit, 700 bytes already
     * sent and cbTransfer 400, the total becomes 1100 and the method returns true.
     */
    public boolean recordTransfer(PartitionedService$TransferRequest msgTransfer, long cbTransfer) {
        RequestMessage msgRequest = getDistributionRequest();
        Member member = getToMember();
        msgTransfer.setRecipient(member);
        // A null distribution request is the backup case, so the message is addressed explicitly;
        // otherwise respondTo ties it to the primary request.
        if(msgRequest == null) {
            msgTransfer.addToMember(member);
        }
        else {
            msgTransfer.respondTo(msgRequest);
        }
        
        int iPartition = msgTransfer.getPartition();
        int iStore = msgTransfer.getStore();
        setTransferredBytes(getTransferredBytes() + cbTransfer);
        getPartitionsOut().setPrimitive(iPartition, iStore);
        setTransferState(iPartition,PartitionedService$PartitionControl.XFER_STARTED);
        return isTransferFull();
    }

    public void requestBackupConfirmation(int iPartition, int iStore, Member memberTo) {
        // Only backup stores, numbered from 1, are confirmed. The message is posted without
        // waiting for it to be sent, unlike the send methods below.
        _assert(iStore > 0);
        
        _trace("Sending backup[" + iStore + 
               "] confirmation to member " + memberTo.getId() +
               " for partition " + iPartition, 5);
        
        PartitionedService service = (PartitionedService)get_Module();
        PartitionedService$BackupAssignment msg = 
                (PartitionedService$BackupAssignment)service.instantiateMessage("BackupAssignment");
        msg.setPartition(iPartition);
        msg.setStore(iStore);
        msg.setRequestType(PartitionedService$BackupAssignment.REQUEST_CONFIRM);
        msg.addToMember(memberTo);
        service.post(msg);
    }

    /**
     * Runs when partitions-out becomes empty. It clears the target and request and zeroes the
     * count limit and byte total; the size limit stays until the next prepare call.
     */
    protected void reset() {
        // clear the prepared state
        setDistributionRequest(null);

        getPartitionsOut().clear();
        setToMember(null);
        setTransferCountLimit(0);
        setTransferredBytes(0);

        // clear any accidental orphaned transfer states
        PartitionedService$PartitionControl[] aCtrlPartition = ((PartitionedService)get_Module()).getPartitionControl();
        // Sweeps every partition of the service, logging at level 3 and resetting any partition
        // left in a state other than XFER_NONE.
        int cPartitions = aCtrlPartition.length;
        for(int i = 0; i < cPartitions; ++i) {
            PartitionedService$PartitionControl ctrlPartition = aCtrlPartition[i];
            if(ctrlPartition.getTransferState() != PartitionedService$PartitionControl.XFER_NONE) {
                _trace("Partition " + i + " is in an unexpected transfer state; recovering.", 3);
                ctrlPartition.setTransferState(PartitionedService$PartitionControl.XFER_NONE);
            }
        }
    }

    public void sendBackupAnnounce(int iPartition, int iStore, Member memberTo) {
        // Accepts any store other than 0, a looser check than the index-change and release
        // methods, which require a positive store.
        _assert(iStore != 0);
        
        PartitionedService service = (PartitionedService)get_Module();
        PartitionedService$BackupAssignment msg = (PartitionedService$BackupAssignment)service.instantiateMessage("BackupAssignment");
        msg.setPartition(iPartition);
        msg.setStore(iStore);
        msg.setRequestType(PartitionedService$BackupAssignment.REQUEST_ANNOUNCE);
        msg.addToMember(memberTo);
        service.post(msg);

        // block until we know that the message has been sent
        msg.ensureRequestPoll().close();
    }

    /**
     * Tells memberTo that the given backup store's owner changed, carrying both the primary owner
     * and the new backup owner, and blocks until the message is sent.
     */
    public void sendBackupIndexChange(int iPartition, int iStore,
                             int nOwnerPrimary, int nOwnerNew, Member memberTo) {
        _assert(iStore > 0);
        
        PartitionedService service = (PartitionedService)get_Module();
        PartitionedService$BackupAssignment msg = (PartitionedService$BackupAssignment)service.instantiateMessage("BackupAssignment");
        msg.setPartition(iPartition);
        msg.setStore(iStore);
        msg.setRequestType(PartitionedService$BackupAssignment.REQUEST_INDEX_CHANGE);
        msg.setNewBackupOwner(nOwnerNew);
        msg.setPrimaryOwner(nOwnerPrimary);
        msg.addToMember(memberTo);
        service.post(msg);

        // block until we know that the message has been sent
        msg.ensureRequestPoll().close();
    }

    /**
     * Sends a release for the given backup store, with the same owner fields as an index change,
     * and blocks until the message is sent.
     */
    public void sendBackupRelease(int iPartition, int iStore, int nOwnerPrimary,
                                  int nOwnerNew, Member memberTo) {
        _assert(iStore > 0);

        PartitionedService service = (PartitionedService)get_Module();
        PartitionedService$BackupAssignment msg = (PartitionedService$BackupAssignment)service.instantiateMessage("BackupAssignment");
        msg.setPartition(iPartition);
        msg.setStore(iStore);
        msg.setRequestType(PartitionedService$BackupAssignment.REQUEST_RELEASE);
        msg.setNewBackupOwner(nOwnerNew);
        msg.setPrimaryOwner(nOwnerPrimary);
        msg.addToMember(memberTo);
        service.post(msg);

        // block until we know that the message has been sent
        msg.ensureRequestPoll().close();
    }

    protected void setDistributionRequest(RequestMessage msgRequest)
    { this.__m_DistributionRequest = msgRequest;
    }

    protected void setIncomingTransfers(Map mapQueues)
    { this.__m_IncomingTransfers = mapQueues;
    }

    protected void setPartitionsOut(PrimitiveSparseArray saInProgress)
    { this.__m_PartitionsOut = saInProgress;
    }

    protected void setToMember(Member member)
    { this.__m_ToMember = member;
    }

    protected void setTransferCountLimit(int cTransfer)
    { this.__m_TransferCountLimit = cTransfer;
    }

    protected void setTransferSizeLimit(long cbLimit)
    { this.__m_TransferSizeLimit = cbLimit;
    }

    /**
     * Writes directly through to the partition control held by the parent service.
     */
    protected void setTransferState(int nPartition, int nState) {
        getPartitionControl(nPartition).setTransferState(nState);
    }

    protected void setTransferredBytes(long cbTransfer)
    { this.__m_TransferredBytes = cbTransfer;
    }
}
