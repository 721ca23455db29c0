package com.tangosol.io.pof;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
* Reads the indexed properties of a PortableObject.
*/
public interface PofReader
    {
    /**
     * The index must match the one the PofWriter used for the property.
     */
    public Object readObject(int iProp)
            throws IOException;

    public boolean readBoolean(int iProp)
            throws IOException;

    public long readLong(int iProp)
            throws IOException;

    public String readString(int iProp)
            throws IOException;

    public byte[] readByteArray(int iProp)
            throws IOException;

    public Collection readCollection(int iProp, Collection coll)
            throws IOException;

    public Map readMap(int iProp, Map map)
            throws IOException;
    }
