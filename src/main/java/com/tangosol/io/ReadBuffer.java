package com.tangosol.io;

import java.io.DataInput;
import java.io.IOException;

/**
* A readable sequence of bytes.
*/
public interface ReadBuffer
    {
    /**
    * Return the number of bytes.
    */
    public int length();

    /**
    * Return a BufferInput that reads the bytes from the start.
    */
    public BufferInput getBufferInput();

    /**
    * Return a copy of the bytes.
    */
    public byte[] toByteArray();

    /**
    * A DataInput over a ReadBuffer that also reads packed values.
    */
    public interface BufferInput
            extends DataInput
        {
        /**
        * Return the number of bytes left to read.
        */
        public int available()
                throws IOException;

        /**
        * Read an int in the packed format.
        */
        public int readPackedInt()
                throws IOException;

        /**
        * Read a long in the packed format.
        */
        public long readPackedLong()
                throws IOException;
        }
    }
