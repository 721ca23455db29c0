package com.tangosol.io.pof;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
* Writes the indexed properties of a PortableObject.
*/
public interface PofWriter
    {
    /**
     * Each property needs its own index, and PofReader must read it back under that same index.
     */
    public void writeObject(int iProp, Object o)
            throws IOException;

    public void writeBoolean(int iProp, boolean f)
            throws IOException;

    public void writeLong(int iProp, long l)
            throws IOException;

    public void writeString(int iProp, String s)
            throws IOException;

    public void writeByteArray(int iProp, byte[] ab)
            throws IOException;

    public void writeCollection(int iProp, Collection coll)
            throws IOException;

    public void writeMap(int iProp, Map map)
            throws IOException;
    }
