package com.tangosol.net;

import java.util.EventObject;

/**
* An event of a member joining or leaving a service; the source is the
* service.
*/
public class MemberEvent
        extends EventObject
    {
    /**
    * Construct the event of the member.
    */
    public MemberEvent(Object oSource, int nId, Member member)
        {
        super(oSource);
        m_nId    = nId;
        m_member = member;
        }

    public int getId()
        {
        return m_nId;
        }

    public Member getMember()
        {
        return m_member;
        }

    /**
    * The service that the member joined or left.
    */
    public Service getService()
        {
        // This throws ClassCastException if the source is not a Service.
        return (Service) getSource();
        }

    /**
    * Check whether the member is this process's member of the service.
    */
    public boolean isLocal()
        {
        // This needs a service that has a cluster and a member that is not null; otherwise it
        // throws NullPointerException.
        return m_member.equals(getService().getCluster().getLocalMember());
        }

    /**
    * Call the listener's method that matches the event.
    */
    public void dispatch(MemberListener listener)
        {
        // An id other than the three constants calls no listener method.
        switch (m_nId)
            {
            case MEMBER_JOINED:
                listener.memberJoined(this);
                break;
            case MEMBER_LEAVING:
                listener.memberLeaving(this);
                break;
            case MEMBER_LEFT:
                listener.memberLeft(this);
                break;
            }
        }

    public String toString()
        {
        // The array is indexed by id, so slot 0 is unused. An id outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        String[] asName = {"", "MEMBER_JOINED", "MEMBER_LEAVING", "MEMBER_LEFT"};
        return "MemberEvent{" + asName[m_nId] + " " + m_member + '}';
        }

    // ----- constants ------------------------------------------------------

    public static final int MEMBER_JOINED  = 1;
    public static final int MEMBER_LEAVING = 2;
    public static final int MEMBER_LEFT    = 3;

    // ----- data members ---------------------------------------------------

    private int m_nId;

    private Member m_member;
    }
