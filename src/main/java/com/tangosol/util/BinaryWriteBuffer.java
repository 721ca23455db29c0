package com.tangosol.util;

import com.tangosol.io.WriteBuffer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import java.util.Arrays;

/**
* A growable WriteBuffer backed by a byte array.
*/
public class BinaryWriteBuffer
        implements WriteBuffer
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a BinaryWriteBuffer with the initial capacity.
    */
    public BinaryWriteBuffer(int cbInitial)
        {
        // A negative capacity is treated as zero instead of failing in the array constructor.
        m_ab = new byte[Math.max(cbInitial, 0)];
        }

    // ----- WriteBuffer interface ------------------------------------------

    /**
    * {@inheritDoc}
    */
    public int length()
        {
        return m_cb;
        }

    /**
    * {@inheritDoc}
    */
    public BufferOutput getBufferOutput()
        {
        // Resetting the length makes this output overwrite from the start; the capacity is kept.
        m_cb = 0;
        return getAppendingBufferOutput();
        }

    /**
    * {@inheritDoc}
    */
    public BufferOutput getAppendingBufferOutput()
        {
        return new BinaryBufferOutput(new AppendingStream());
        }

    /**
    * {@inheritDoc}
    */
    public byte[] toByteArray()
        {
        // Only the bytes in use are copied, so later writes do not change the returned array.
        return Arrays.copyOf(m_ab, m_cb);
        }

    // ----- BinaryWriteBuffer methods --------------------------------------

    /**
    * Keep only the bytes [of, of+cb).
    */
    public void retain(int of, int cb)
        {
        // The last test catches int overflow of of + cb, e.g. of = 1 and cb = Integer.MAX_VALUE.
        if (of < 0 || cb < 0 || of + cb > m_cb || of + cb < 0)
            {
            throw new IndexOutOfBoundsException("of=" + of + ", cb=" + cb
                    + ", length=" + m_cb);
            }
        // System.arraycopy copies overlapping ranges as if through a temporary array, so shifting
        // within m_ab is correct.
        System.arraycopy(m_ab, of, m_ab, 0, cb);
        m_cb = cb;
        }

    /**
    * Return a Binary of the current contents.
    */
    public Binary toBinary()
        {
        return new Binary(m_ab, 0, m_cb);
        }

    // ----- internal -------------------------------------------------------

    /**
    * Make room for cb more bytes and return the offset to write them at.
    */
    private int grow(int cb)
        {
        int of    = m_cb;
        int cbNew = of + cb;
        // A negative sum means the int length overflowed.
        if (cbNew < 0)
            {
            throw new OutOfMemoryError("buffer too large");
            }
        if (cbNew > m_ab.length)
            {
            // Grows to the largest of the needed size, double the current size and 16 bytes; e.g.
            // length 10 needing 25 grows to 25, and length 0 needing 1 grows to 16.
            m_ab = Arrays.copyOf(m_ab, Math.max(cbNew, Math.max(16, m_ab.length * 2)));
            }
        // The length moves ahead before the caller writes, so the caller must fill every byte in
        // [of, of + cb).
        m_cb = cbNew;
        return of;
        }

    // ----- inner class: AppendingStream -----------------------------------

    /**
    * An OutputStream that appends to the buffer.
    */
    private class AppendingStream
            extends OutputStream
        {
        /**
        * {@inheritDoc}
        */
        public void write(int b)
            {
            int of = grow(1);
            m_ab[of] = (byte) b;
            }

        /**
        * {@inheritDoc}
        */
        public void write(byte[] ab, int of, int cb)
            {
            // Bounds are checked before grow, so a bad range never lengthens the buffer.
            if (of < 0 || cb < 0 || of + cb > ab.length || of + cb < 0)
                {
                throw new IndexOutOfBoundsException();
                }
            int ofDest = grow(cb);
            System.arraycopy(ab, of, m_ab, ofDest, cb);
            }
        }

    // ----- inner class: BinaryBufferOutput --------------------------------

    /**
    * A BufferOutput writing into the buffer.
    */
    private static class BinaryBufferOutput
            extends DataOutputStream
            implements BufferOutput
        {
        /**
        * Construct a BinaryBufferOutput writing to the stream.
        */
        BinaryBufferOutput(OutputStream stream)
            {
            super(stream);
            }

        /**
        * {@inheritDoc}
        */
        public void writePackedInt(int n)
                throws IOException
            {
            // Uses the packed format described in ExternalizableHelper.
            ExternalizableHelper.writeInt(this, n);
            }

        /**
        * {@inheritDoc}
        */
        public void writePackedLong(long l)
                throws IOException
            {
            ExternalizableHelper.writeLong(this, l);
            }
        }

    // ----- data members ---------------------------------------------------

    /**
    * The bytes; only the first m_cb are in use.
    */
    private byte[] m_ab;

    /**
    * The number of bytes in use.
    */
    private int m_cb;
    }
