package com.tangosol.io.pof;

import java.io.IOException;

/**
* An object that writes and reads its state as indexed properties.
*/
public interface PortableObject
    {
    /**
     * Must read by the same indexes that writeExternal writes.
     */
    public void readExternal(PofReader in)
            throws IOException;

    public void writeExternal(PofWriter out)
            throws IOException;
    }
