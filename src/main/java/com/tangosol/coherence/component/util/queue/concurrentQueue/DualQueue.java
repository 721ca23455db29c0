package com.tangosol.coherence.component.util.queue.concurrentQueue;

import java.util.List;

/**
 * A queue over two lists guarded by the HeadLock: elements are appended to
 * the tail list (ElementList) and removed from the head list
 * (HeadElementList); an empty head takes over the tail's elements.
 */
public class DualQueue
        extends    com.tangosol.coherence.component.util.queue.ConcurrentQueue
    {
    // ---- Fields declarations ----
    
    /**
     * Property HeadElementList
     * 
     * The List that elements are removed from.
     */
    private java.util.List __m_HeadElementList;
    
    /**
     * Property HeadLock
     * 
     * The lock that guards both lists.
     */
    private Object __m_HeadLock;
    
    // Initializing constructor
    public DualQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // Passes false so the superclass skips its own initialization; this class's __init runs
        // once, and only when fInit is true.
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
        
        // state initialization: protected and private properties
        try
            {
            setBatchSize(1);
            setElementList(new com.tangosol.util.RecyclingLinkedList());
            setHeadElementList(new com.tangosol.util.RecyclingLinkedList());
            // Every access to either list, including the swap in ensureHeadElements, happens under
            // this lock rather than the queue's monitor.
            setHeadLock(new Object());
            }
        catch (java.lang.Exception e)
            {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        
        
        super.__initPrivate();
        }
    
    public static Class get_CLASS()
        {
        return DualQueue.class;
        }
    
    // Declared at the super level
    /**
     * Append the element to the tail list.
     */
    public boolean add(Object oElement)
        {
        // Taking the HeadLock keeps an add from landing in a list while ensureHeadElements swaps
        // the two.
        synchronized (getHeadLock())
            {
            getElementList().add(oElement);
            }
        onAddElement();
        return true;
        }
    
    // Declared at the super level
    /**
     * Insert the element at the front of the head list.
     */
    public boolean addHead(Object oElement)
        {
        synchronized (getHeadLock())
            {
            // Inserting at the front of the head list puts this element ahead of everything else,
            // since all head elements come before all tail elements.
            getHeadElementList().add(0, oElement);
            }
        onAddElement();
        return true;
        }
    
    /**
     * Return the head list; if it is empty, the tail list becomes the head
     * and the empty head becomes the tail. The caller holds the HeadLock.
     */
    private List ensureHeadElements()
        {
        List listHead = getHeadElementList();
        // The swap happens only when the head is empty, which keeps FIFO order; swapping
        // references moves the elements without copying and reuses the empty list as the new tail.
        if (listHead.isEmpty())
            {
            List listTail = getElementList();
            if (!listTail.isEmpty())
                {
                setHeadElementList(listTail);
                setElementList(listHead);
                listHead = listTail;
                }
            }
        return listHead;
        }
    
    //++ getter for autogen property HeadElementList
    public java.util.List getHeadElementList()
        {
        return __m_HeadElementList;
        }
    
    //++ getter for autogen property HeadLock
    public Object getHeadLock()
        {
        return __m_HeadLock;
        }
    
    // Declared at the super level
    public boolean isEmpty()
        {
        synchronized (getHeadLock())
            {
            // Both lists have to be empty, because elements may still sit in the tail until the
            // next swap.
            return getHeadElementList().isEmpty() && getElementList().isEmpty();
            }
        }
    
    // Declared at the super level
    public Object peekNoWait()
        {
        synchronized (getHeadLock())
            {
            List listHead = ensureHeadElements();
            // Returns null when both lists are empty; otherwise it returns the element without
            // removing it.
            return listHead.isEmpty() ? null : listHead.get(0);
            }
        }
    
    // Declared at the super level
    public Object removeNoWait()
        {
        synchronized (getHeadLock())
            {
            List listHead = ensureHeadElements();
            return listHead.isEmpty() ? null : listHead.remove(0);
            }
        }
    
    //++ setter for autogen property HeadElementList
    protected void setHeadElementList(java.util.List list)
        {
        __m_HeadElementList = list;
        }
    
    //++ setter for autogen property HeadLock
    protected void setHeadLock(Object oLock)
        {
        __m_HeadLock = oLock;
        }
    
    // Declared at the super level
    public int size()
        {
        synchronized (getHeadLock())
            {
            return getHeadElementList().size() + getElementList().size();
            }
        }
    
    // Declared at the super level
    /**
     * Return the head elements followed by the tail elements.
     */
    protected Object[] toArray()
        {
        synchronized (getHeadLock())
            {
            List     listHead = getHeadElementList();
            List     listTail = getElementList();
            int      cHead    = listHead.size();
            // Holding the lock keeps both sizes fixed while copying; with 2 head and 3 tail
            // elements, the head fills slots 0 to 1 and the tail slots 2 to 4.
            Object[] ao       = new Object[cHead + listTail.size()];
            int      i        = 0;
            for (java.util.Iterator iter = listHead.iterator(); iter.hasNext(); )
                {
                ao[i++] = iter.next();
                }
            for (java.util.Iterator iter = listTail.iterator(); iter.hasNext(); )
                {
                ao[i++] = iter.next();
                }
            return ao;
            }
        }
    }
