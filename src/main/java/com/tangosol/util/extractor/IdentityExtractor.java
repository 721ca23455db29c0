package com.tangosol.util.extractor;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
* A ValueExtractor that returns the object itself.
*/
public class IdentityExtractor
        implements ValueExtractor, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an IdentityExtractor.
    */
    public IdentityExtractor()
        {
        }

    // ----- ValueExtractor interface ---------------------------------------

    /**
    * Return the target itself.
    */
    public Object extract(Object oTarget)
        {
        // The target is returned unchanged, including null.
        return oTarget;
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Any IdentityExtractor is equal to any other.
    */
    public boolean equals(Object o)
        {
        // The extractor holds no state, so every instance is equal. The shared INSTANCE and any
        // deserialized copy compare equal.
        return o instanceof IdentityExtractor;
        }

    /**
    * {@inheritDoc}
    */
    public int hashCode()
        {
        // Every instance is equal to every other, so they must all share one hash code.
        return 7;
        }

    // ----- constants ------------------------------------------------------

    /**
    * The shared instance.
    */
    public static final IdentityExtractor INSTANCE = new IdentityExtractor();
    }
