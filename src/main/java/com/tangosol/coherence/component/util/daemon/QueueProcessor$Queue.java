package com.tangosol.coherence.component.util.daemon;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.Queue;
import com.tangosol.util.RecyclingLinkedList;
import com.tangosol.util.WrapperException;

/**
 * The queue of a QueueProcessor: adding an item notifies the processor.
 */
public class QueueProcessor$Queue
        extends    Queue
    {
    // Initializing constructor
    public QueueProcessor$Queue(String sName, Component compParent, boolean fInit)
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

        // state initialization: public and protected properties
        try
            {
            // Gives this queue its own list, as the base __init does.
            setElementList(new RecyclingLinkedList());
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }

        // signal the end of the initialization
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            // Resolved by name because the class name contains '$'.
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/QueueProcessor$Queue".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    private final Component get_Module()
        {
        // The parent is the owning QueueProcessor; add() relies on that cast.
        return get_Parent();
        }

    public boolean add(Object oElement)
        {
        // The element is in the list before the processor is notified, so a woken processor finds
        // it.
        boolean fAdded = super.add(oElement);
        ((QueueProcessor) get_Module()).setNotification(true);
        return fAdded;
        }
    }
