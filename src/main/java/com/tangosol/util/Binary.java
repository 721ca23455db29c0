package com.tangosol.util;

import com.tangosol.io.ReadBuffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import java.util.Arrays;
import java.util.HexFormat;

/**
* An immutable sequence of bytes.
*/
public class Binary
        implements ReadBuffer, Serializable
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a Binary holding a copy of the bytes.
    */
    public Binary(byte[] ab)
        {
        // A null array throws NullPointerException here.
        this(ab, 0, ab.length);
        }

    /**
    * Construct a Binary holding a copy of the bytes [of, of+cb).
    */
    public Binary(byte[] ab, int of, int cb)
        {
        // The range is checked before copying; checkRange returns the end index that copyOfRange
        // takes.
        m_ab = Arrays.copyOfRange(ab, of, checkRange(ab, of, cb));
        }

    // ----- ReadBuffer interface -------------------------------------------

    /**
    * {@inheritDoc}
    */
    public int length()
        {
        return m_ab.length;
        }

    /**
    * {@inheritDoc}
    */
    public BufferInput getBufferInput()
        {
        // Each call reads from the first byte on.
        return new BinaryBufferInput(getInputStream());
        }

    /**
    * {@inheritDoc}
    */
    public byte[] toByteArray()
        {
        // A copy is returned so callers cannot change the bytes.
        return m_ab.clone();
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return an InputStream over the bytes.
    */
    public InputStream getInputStream()
        {
        // The stream reads the held array without copying it; reading never changes it.
        return new ByteArrayInputStream(m_ab);
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare by content.
    */
    public boolean equals(Object o)
        {
        return o == this
                || (o instanceof Binary && Arrays.equals(m_ab, ((Binary) o).m_ab));
        }

    /**
    * Hash by content.
    */
    public int hashCode()
        {
        return Arrays.hashCode(m_ab);
        }

    /**
    * Return the length and the bytes in hex.
    */
    public String toString()
        {
        // Every byte is printed, so the text grows with the length.
        return "Binary(length=" + m_ab.length + ", value=0x"
                + HexFormat.of().withUpperCase().formatHex(m_ab) + ')';
        }

    // ----- internal -------------------------------------------------------

    /**
    * Check that [of, of+cb) lies within the array and return of+cb.
    */
    private static int checkRange(byte[] ab, int of, int cb)
        {
        // The last test catches int overflow: of = 1 and cb = Integer.MAX_VALUE wrap to a negative
        // sum that the length test alone would let through.
        if (of < 0 || cb < 0 || of + cb > ab.length || of + cb < 0)
            {
            throw new IndexOutOfBoundsException("of=" + of + ", cb=" + cb
                    + ", length=" + ab.length);
            }
        return of + cb;
        }

    // ----- inner class: BinaryBufferInput ---------------------------------

    /**
    * A BufferInput over the bytes of a Binary.
    */
    private static class BinaryBufferInput
            extends DataInputStream
            implements BufferInput
        {
        /**
        * Construct a BinaryBufferInput reading the stream.
        */
        BinaryBufferInput(InputStream stream)
            {
            super(stream);
            }

        /**
        * {@inheritDoc}
        */
        public int readPackedInt()
                throws IOException
            {
            // Packed values are read with ExternalizableHelper, the same reader Ownership uses.
            return ExternalizableHelper.readInt(this);
            }

        /**
        * {@inheritDoc}
        */
        public long readPackedLong()
                throws IOException
            {
            return ExternalizableHelper.readLong(this);
            }
        }

    // ----- data members ---------------------------------------------------

    /**
    * The bytes.
    */
    private final byte[] m_ab;
    }
