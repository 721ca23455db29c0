package com.tangosol.io;

import java.io.DataOutput;
import java.io.IOException;

/**
* A writable, growable sequence of bytes.
*/
public interface WriteBuffer
    {
    /**
    * Return the number of bytes written.
    */
    public int length();

    /**
    * Return a BufferOutput that writes from the start, discarding the contents.
    */
    public BufferOutput getBufferOutput();

    /**
    * Return a BufferOutput that writes after the current contents.
    */
    public BufferOutput getAppendingBufferOutput();

    /**
    * Return a copy of the bytes.
    */
    public byte[] toByteArray();

    /**
    * A DataOutput into a WriteBuffer that also writes packed values.
    */
    public interface BufferOutput
            extends DataOutput
        {
        /**
        * Write an int in the packed format.
        */
        public void writePackedInt(int n)
                throws IOException;

        /**
        * Write a long in the packed format.
        */
        public void writePackedLong(long l)
                throws IOException;
        }
    }
