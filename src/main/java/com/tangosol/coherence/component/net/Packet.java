package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;

/**
 * A datagram between members. Each starts with the magic number, the packet
 * type and the id of the sending member.
 */
public abstract class Packet
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * The first int of every packet.
     */
    public static final int MAGIC = 0x7A6E0C31;

    /**
     * Packet type: a part of a message.
     */
    public static final int TYPE_MESSAGE = 1;

    /**
     * Packet type: an acknowledgement of message parts.
     */
    public static final int TYPE_ACK = 2;

    /**
     * The length of the common header: magic, type and sender id.
     */
    public static final int HEADER_LENGTH = 9;

    /**
     * Property FromId
     */
    private int __m_FromId;

    /**
     * Property ToId
     *
     * The id of the member that the packet goes to, or 0 if it goes to
     * several or to one without an id.
     */
    private int __m_ToId;

    // Initializing constructor
    public Packet(String sName, Component compParent, boolean fInit)
        {
        // The fInit flag goes to Component unchanged. Only subclasses can construct a Packet.
        super(sName, compParent, fInit);
        }

    public int getFromId()
        {
        return __m_FromId;
        }

    public void setFromId(int nId)
        {
        __m_FromId = nId;
        }

    public int getToId()
        {
        // A nonzero ToId names a single member. Zero means several addressees or one with no id.
        return __m_ToId;
        }

    public void setToId(int nId)
        {
        __m_ToId = nId;
        }
    }
