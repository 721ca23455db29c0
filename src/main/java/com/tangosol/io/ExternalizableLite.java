package com.tangosol.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
* An object that writes and reads its own state; it needs a public no-arg
* constructor.
*/
public interface ExternalizableLite
        extends Serializable
    {
    /**
     * Must read the fields in the order and format that writeExternal writes them.
     */
    public void readExternal(DataInput in)
            throws IOException;

    public void writeExternal(DataOutput out)
            throws IOException;
    }
