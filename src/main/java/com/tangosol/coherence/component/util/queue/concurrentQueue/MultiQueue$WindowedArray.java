package com.tangosol.coherence.component.util.queue.concurrentQueue;

/**
 * A thread-safe growable array of elements addressed by a virtual index that
 * only grows; all access is synchronized on the array itself.
 */
public class MultiQueue$WindowedArray
        extends    com.tangosol.coherence.Component
    {
    // ---- Fields declarations ----
    
    /**
     * Property FirstIndex
     * 
     * The virtual index of the oldest present element; LastIndex + 1 when
     * the array is empty.
     */
    private long __m_FirstIndex;
    
    /**
     * Property LastIndex
     * 
     * The virtual index most recently assigned; -1 before the first add.
     */
    private long __m_LastIndex;
    
    /**
     * Property Size
     * 
     * The number of present elements (place holders included).
     */
    private int __m_Size;
    
    /**
     * Property Store
     * 
     * Circular storage: the element with virtual index l is kept at
     * l % Store.length; removed slots are null.
     */
    private Object[] __m_Store;
    
    /**
     * Property Children
     *
     */
    private static com.tangosol.util.ListMap __mapChildren;
    
    /**
     * Registers the PlaceHolder child class before any instance exists, because add creates place
     * holders through _newChild("PlaceHolder").
     */
    static
        {
        __initStatic();
        }
    
    // Initializing constructor
    public MultiQueue$WindowedArray(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        
        if (fInit)
            {
            __init();
            }
        }
    
    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        
        // Empty at start: FirstIndex == LastIndex + 1 (0 == -1 + 1), so the first add gets index
        // 0.
        __m_FirstIndex = 0L;
        __m_LastIndex  = -1L;
        __m_Size       = 0;
        // The capacity doubles as needed: 16, 32, 64 and so on.
        __m_Store      = new Object[16];
        
        super.__initPrivate();
        }
    
    // Static initializer: design time children
    private static void __initStatic()
        {
        __mapChildren = new com.tangosol.util.ListMap();
        __mapChildren.put("PlaceHolder", MultiQueue$WindowedArray$PlaceHolder.get_CLASS());
        }
    
    public static Class get_CLASS()
        {
        return MultiQueue$WindowedArray.class;
        }
    
    //++ getter for autogen property Children
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    /**
     * Store the element under the next virtual index and return that index;
     * a null element is kept as a PlaceHolder.
     */
    public synchronized long add(Object o)
        {
        // Virtual indexes are consecutive and never reused, even after removals.
        long lIndex = __m_LastIndex + 1L;
        
        Object[] ao = __m_Store;
        // The window from FirstIndex to the new index must fit in the store. For example, with
        // length 16, FirstIndex 0 and new index 16, 16 - 0 >= 16, so the store grows to 32.
        if (lIndex - __m_FirstIndex >= ao.length)
            {
            int      cNew  = ao.length * 2;
            Object[] aoNew = new Object[cNew];
            // Elements are copied one by one because a slot depends on the modulus: index 17 sits
            // in slot 1 of 16 but in slot 17 of 32.
            for (long l = __m_FirstIndex; l < lIndex; ++l)
                {
                aoNew[(int) (l % cNew)] = ao[(int) (l % ao.length)];
                }
            __m_Store = ao = aoNew;
            }
        
        Object oStore;
        // A null element is stored as a non-null place holder, so the slot counts in Size and
        // remove can tell "present" from "already removed".
        if (o == null)
            {
            MultiQueue$WindowedArray$PlaceHolder holder =
                    (MultiQueue$WindowedArray$PlaceHolder) _newChild("PlaceHolder");
            holder.setVirtualOffset(lIndex);
            oStore = holder;
            }
        else
            {
            assignIndexToValue(lIndex, o);
            oStore = o;
            }
        
        // LastIndex and Size change only after the slot is filled; all of this runs under the
        // array's monitor.
        ao[(int) (lIndex % ao.length)] = oStore;
        __m_LastIndex = lIndex;
        ++__m_Size;
        
        return lIndex;
        }
    
    /**
     * Hook: give the value its virtual index; the base keeps the index only
     * in the array.
     */
    protected void assignIndexToValue(long lIndex, Object o)
        {
        }
    
    /**
     * Return the element at the virtual index, or null if there is none.
     */
    public synchronized Object get(long lIndex)
        {
        // Indexes outside the window give null, and so do removed slots.
        if (lIndex < __m_FirstIndex || lIndex > __m_LastIndex)
            {
            return null;
            }
        
        Object o = __m_Store[(int) (lIndex % __m_Store.length)];
        // A place holder reads as null, the same as an absent element.
        return o instanceof MultiQueue$WindowedArray$PlaceHolder ? null : o;
        }
    
    //++ getter for autogen property FirstIndex
    /**
     * The virtual index of the oldest present element; LastIndex + 1 when the
     * array is empty.
     */
    public synchronized long getFirstIndex()
        {
        return __m_FirstIndex;
        }
    
    //++ getter for autogen property LastIndex
    /**
     * The virtual index most recently assigned; -1 before the first add.
     */
    public synchronized long getLastIndex()
        {
        return __m_LastIndex;
        }
    
    public synchronized boolean isEmpty()
        {
        return __m_Size == 0;
        }
    
    /**
     * Remove and return the element at the virtual index; a PlaceHolder, or
     * an index with no element, gives null.
     */
    public synchronized Object remove(long lIndex)
        {
        if (lIndex < __m_FirstIndex || lIndex > __m_LastIndex)
            {
            return null;
            }
        
        Object[] ao = __m_Store;
        int      i  = (int) (lIndex % ao.length);
        Object   o  = ao[i];
        // The slot was already removed: return null and leave Size and FirstIndex unchanged.
        if (o == null)
            {
            return null;
            }
        
        ao[i] = null;
        // Once the array is empty, FirstIndex moves past LastIndex, restoring FirstIndex ==
        // LastIndex + 1.
        if (--__m_Size == 0)
            {
            __m_FirstIndex = __m_LastIndex + 1L;
            }
        else if (lIndex == __m_FirstIndex)
            {
            long lFirst = lIndex + 1L;
            // This scan always stops: Size > 0 means some slot up to LastIndex is still non-null.
            while (ao[(int) (lFirst % ao.length)] == null)
                {
                ++lFirst;
                }
            __m_FirstIndex = lFirst;
            }
        
        return o instanceof MultiQueue$WindowedArray$PlaceHolder ? null : o;
        }
    
    /**
     * Hook: return the virtual index of the value, or -1 if it is not in the
     * array; the base searches the array.
     */
    protected synchronized long retrieveIndexFromValue(Object o)
        {
        Object[] ao = __m_Store;
        // This is a linear scan that compares by identity (==), not equals; a place holder matches
        // only itself.
        for (long l = __m_FirstIndex; l <= __m_LastIndex; ++l)
            {
            if (ao[(int) (l % ao.length)] == o)
                {
                return l;
                }
            }
        return -1L;
        }
    
    /**
     * The number of present elements (place holders included).
     */
    public synchronized int size()
        {
        return __m_Size;
        }
    }
