package com.tangosol.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import java.net.InetAddress;

import java.util.Arrays;
import java.util.HexFormat;

/**
* A universally unique id of a cluster member.
*/
public class UUID
        implements Comparable
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a UUID from its parts and a random value.
    */
    public UUID(long lTime, InetAddress addr, int nPort, int nCount)
        {
        m_lTime   = lTime;
        m_addr    = addr;
        m_nPort   = nPort;
        m_nCount  = nCount;
        // Two UUIDs built from the same parts still differ unless their random values happen to
        // match.
        m_nRandom = Base.getRandom().nextInt();
        }

    /**
    * Construct a UUID by reading what writeExternal wrote.
    */
    public UUID(DataInput in)
            throws IOException
        {
        m_lTime = in.readLong();

        // The length is unsigned, 0 to 255, and 0 stands for a null address.
        int cbAddr = in.readUnsignedByte();
        if (cbAddr == 0)
            {
            m_addr = null;
            }
        else
            {
            byte[] abAddr = new byte[cbAddr];
            in.readFully(abAddr);
            // getByAddress throws UnknownHostException, an IOException, unless the length is 4 or
            // 16.
            m_addr = InetAddress.getByAddress(abAddr);
            }

        m_nPort   = in.readInt();
        m_nCount  = in.readInt();
        m_nRandom = in.readInt();
        }

    // ----- serialization --------------------------------------------------

    /**
    * Write the UUID: time, address length and bytes, port, count, random.
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        // A null address becomes an empty array, so it is written as length 0 and read back as
        // null.
        byte[] abAddr = getAddressBytes();
        // The field order here must match the DataInput constructor exactly.
        out.writeLong(m_lTime);
        // writeByte keeps the low 8 bits. Address lengths of 4 or 16 fit.
        out.writeByte(abAddr.length);
        out.write(abAddr);
        out.writeInt(m_nPort);
        out.writeInt(m_nCount);
        out.writeInt(m_nRandom);
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the time.
    */
    public long getTimestamp()
        {
        return m_lTime;
        }

    /**
    * Return the address.
    */
    public InetAddress getAddress()
        {
        return m_addr;
        }

    /**
    * Return the port.
    */
    public int getPort()
        {
        return m_nPort;
        }

    /**
    * Return the count.
    */
    public int getCount()
        {
        return m_nCount;
        }

    // ----- Comparable interface -------------------------------------------

    /**
    * Order by time, address bytes, port, count, then the random value.
    */
    public int compareTo(Object o)
        {
        UUID that = (UUID) o;
        int  n    = Long.compare(m_lTime, that.m_lTime);
        if (n == 0)
            {
            // Bytes compare as unsigned, and a shorter array that is a prefix comes first. A null
            // address, being empty, sorts before any address.
            n = Arrays.compareUnsigned(getAddressBytes(), that.getAddressBytes());
            }
        if (n == 0)
            {
            n = Integer.compare(m_nPort, that.m_nPort);
            }
        if (n == 0)
            {
            n = Integer.compare(m_nCount, that.m_nCount);
            }
        if (n == 0)
            {
            // The random value is compared last, so ids that share every other part still order
            // consistently with equals.
            n = Integer.compare(m_nRandom, that.m_nRandom);
            }
        return n;
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare all parts.
    */
    public boolean equals(Object o)
        {
        // Equality is defined through compareTo, which keeps the two consistent. The instanceof
        // test avoids the ClassCastException that compareTo throws for other types.
        return o == this || (o instanceof UUID && compareTo(o) == 0);
        }

    /**
    * Hash all parts.
    */
    public int hashCode()
        {
        // Every field used by equals is hashed. Count is multiplied by 31 so that an equal port
        // and count do not cancel: 7 ^ 7 is 0, but 7 ^ 217 is not.
        return (int) (m_lTime ^ (m_lTime >>> 32))
                ^ Arrays.hashCode(getAddressBytes()) ^ m_nPort
                ^ (m_nCount * 31) ^ m_nRandom;
        }

    /**
    * Return "0x" and the upper-case hex of the written bytes.
    */
    public String toString()
        {
        try
            {
            // The hex covers the bytes that writeExternal writes. With no address that is 8 + 1 +
            // 4 + 4 + 4 = 21 bytes, or 42 digits.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            writeExternal(new DataOutputStream(stream));
            return "0x" + HexFormat.of().withUpperCase().formatHex(stream.toByteArray());
            }
        catch (IOException e)
            {
            // Writing to a ByteArrayOutputStream does not throw IOException, but the signature of
            // writeExternal still requires this catch.
            throw Base.ensureRuntimeException(e);
            }
        }

    // ----- internal -------------------------------------------------------

    /**
    * Return the address bytes, empty if there is no address.
    */
    private byte[] getAddressBytes()
        {
        InetAddress addr = m_addr;
        return addr == null ? new byte[0] : addr.getAddress();
        }

    // ----- data members ---------------------------------------------------

    /**
    * The time.
    */
    private final long m_lTime;

    /**
    * The address; may be null.
    */
    private final InetAddress m_addr;

    /**
    * The port.
    */
    private final int m_nPort;

    /**
    * The count.
    */
    private final int m_nCount;

    /**
    * A random value that makes the id unique.
    */
    private final int m_nRandom;
    }
