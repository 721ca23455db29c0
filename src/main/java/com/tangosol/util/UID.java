package com.tangosol.util;

import java.io.DataInput;
import java.io.IOException;

import java.net.InetAddress;

import java.nio.ByteBuffer;

import java.util.HexFormat;

/**
* A 16-byte unique id made of an address, a time and a count.
*/
public class UID
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a UID from its parts.
    */
    public UID(int nAddr, long lTime, int nCount)
        {
        m_nAddr  = nAddr;
        m_lTime  = lTime;
        m_nCount = nCount;
        }

    /**
    * Construct a UID by reading its 16 bytes.
    */
    public UID(DataInput in)
            throws IOException
        {
        // Reads the same 16 big-endian bytes, in the same order, that toByteArray writes.
        m_nAddr  = in.readInt();
        m_lTime  = in.readLong();
        m_nCount = in.readInt();
        }

    /**
    * Construct a UID from 32 hex digits, optionally prefixed with "0x".
    */
    public UID(String s)
        {
        if (s == null)
            {
            throw new IllegalArgumentException("UID string is null");
            }
        // Only a lowercase or uppercase "0x" prefix is stripped; everything after it must be hex.
        String sHex = s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s;
        // 32 hex digits make exactly the 16 bytes that are read below.
        if (sHex.length() != 32)
            {
            throw new IllegalArgumentException("invalid UID: " + s);
            }

        // parseHex accepts either case and throws IllegalArgumentException on a non-hex digit.
        // ByteBuffer is big-endian, which matches toByteArray.
        ByteBuffer buf = ByteBuffer.wrap(HexFormat.of().parseHex(sHex));
        m_nAddr  = buf.getInt();
        m_lTime  = buf.getLong();
        m_nCount = buf.getInt();
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the address part.
    */
    public int getAddress()
        {
        return m_nAddr;
        }

    /**
    * Return the time part.
    */
    public long getTimestamp()
        {
        return m_lTime;
        }

    /**
    * Return the count part.
    */
    public int getCount()
        {
        return m_nCount;
        }

    // ----- conversions ----------------------------------------------------

    /**
    * Return the 16 bytes: address, time and count, big-endian.
    */
    public byte[] toByteArray()
        {
        // Bytes 0-3 hold the address, 4-11 the time and 12-15 the count. For example, UID(1, 2, 3)
        // prints as 0x00000001000000000000000200000003, and new UID of that string equals it
        // again.
        return ByteBuffer.allocate(16).putInt(m_nAddr).putLong(m_lTime)
                .putInt(m_nCount).array();
        }

    /**
    * Return an IPv4 address as an unsigned 32-bit value; longer addresses
    * are folded into a long.
    */
    public static long toLong(InetAddress addr)
        {
        byte[] ab = addr.getAddress();
        long   l  = 0L;
        if (ab.length == 4)
            {
            for (int i = 0; i < 4; i++)
                {
                l = (l << 8) | (ab[i] & 0xFF);
                }
            }
        else
            {
            for (int i = 0; i < ab.length; i++)
                {
                // Byte i lands in position 7 - (i mod 8), counted from the low end. For 16 bytes,
                // the first 8 are XORed with the last 8 as longs, so distinct addresses can fold
                // to the same value.
                l ^= ((long) (ab[i] & 0xFF)) << ((7 - (i & 7)) * 8);
                }
            }
        return l;
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare all three parts.
    */
    public boolean equals(Object o)
        {
        if (o == this)
            {
            return true;
            }
        if (!(o instanceof UID))
            {
            return false;
            }
        UID that = (UID) o;
        return m_nAddr == that.m_nAddr && m_lTime == that.m_lTime
                && m_nCount == that.m_nCount;
        }

    /**
    * Hash all three parts.
    */
    public int hashCode()
        {
        // The long is folded as Long.hashCode does before it is XORed with the two ints.
        return m_nAddr ^ (int) (m_lTime ^ (m_lTime >>> 32)) ^ m_nCount;
        }

    /**
    * Return "0x" and the 32 upper-case hex digits of the bytes.
    */
    public String toString()
        {
        return "0x" + HexFormat.of().withUpperCase().formatHex(toByteArray());
        }

    // ----- data members ---------------------------------------------------

    /**
    * The address part.
    */
    private final int m_nAddr;

    /**
    * The time part.
    */
    private final long m_lTime;

    /**
    * The count part.
    */
    private final int m_nCount;
    }
