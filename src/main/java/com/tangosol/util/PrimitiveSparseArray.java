package com.tangosol.util;

/**
* A SparseArray of long values.
*/
public class PrimitiveSparseArray
        extends SparseArray
    {
    /**
    * Check whether the index holds a value.
    */
    public boolean exists(long lIndex)
        {
        // SparseArray.set removes on null, so a stored value is never null.
        return get(lIndex) != null;
        }

    /**
    * Store the value at the index.
    */
    public void setPrimitive(long lIndex, long lValue)
        {
        set(lIndex, Long.valueOf(lValue));
        }

    /**
    * Remove the value at the index and return it, or 0 if there was none.
    */
    public long removePrimitive(long lIndex)
        {
        // An absent index and a stored 0 both return 0. Call exists first to tell them apart.
        Long L = (Long) remove(lIndex);
        return L == null ? 0L : L.longValue();
        }
    }
