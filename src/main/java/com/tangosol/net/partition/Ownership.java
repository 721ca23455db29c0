package com.tangosol.net.partition;

import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

import java.util.Arrays;

/**
* The owners of one partition: the member ids of the primary owner and of
* each backup owner, 0 where there is none.
*/
public class Ownership
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an Ownership to be read with readExternal.
    */
    public Ownership()
        {
        // An empty owner list lets toString and writeExternal work before readExternal; writing it
        // gives just the count 0.
        this(new int[0]);
        }

    /**
    * Construct an Ownership of the owners, the primary one first; the array
    * is copied.
    */
    public Ownership(int[] aiOwner)
        {
        // The copy keeps later changes to the caller's array out of this Ownership; a null array
        // throws NullPointerException.
        m_aiOwner = aiOwner.clone();
        }

    // ----- Ownership methods ----------------------------------------------

    /**
    * Return a copy of the owners, the primary one first.
    */
    public int[] getOwners()
        {
        return m_aiOwner.clone();
        }

    public void readExternal(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The count comes first, as writeExternal writes it; a negative count throws
        // NegativeArraySizeException.
        int[] aiOwner = new int[ExternalizableHelper.readInt(input)];
        for (int i = 0; i < aiOwner.length; i++)
            {
            aiOwner[i] = ExternalizableHelper.readInt(input);
            }
        // The owners are replaced only after every id is read, so a failed read leaves the old
        // ones.
        m_aiOwner = aiOwner;
        }

    public void writeExternal(WriteBuffer.BufferOutput output)
            throws IOException
        {
        int[] aiOwner = m_aiOwner;
        // The count is written before the ids so the reader can size its array; owners {3, 0}
        // write 2, 3, 0.
        ExternalizableHelper.writeInt(output, aiOwner.length);
        for (int i = 0; i < aiOwner.length; i++)
            {
            ExternalizableHelper.writeInt(output, aiOwner[i]);
            }
        }

    public String toString()
        {
        return "Ownership" + Arrays.toString(m_aiOwner);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The owners' member ids, the primary one first.
    */
    private int[] m_aiOwner;
    }
