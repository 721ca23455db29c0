package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;

/**
 * The ring of TCP connections between members that detects departures at once.
 * No ring is configured: it is not enabled, and it only provides the wait of
 * the cluster service.
 */
public class ClusterService$TcpRing
        extends    Component
    {
    // ---- Fields declarations ----
    
    /**
     * Property Wakeup
     */
    private boolean __m_Wakeup;
    
    // Default constructor
    public ClusterService$TcpRing()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$TcpRing(String sName, Component compParent, boolean fInit)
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
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$TcpRing".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$TcpRing();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public boolean isEnabled()
        {
        return false;
        }
    
    /**
     * Wait until woken up or the time has passed.
     */
    public synchronized void select(long cMillis)
            throws InterruptedException
        {
        if (!__m_Wakeup)
            {
            wait(Math.max(1L, cMillis));
            }
        __m_Wakeup = false;
        }
    
    public synchronized void wakeup()
        {
        __m_Wakeup = true;
        notifyAll();
        }
    
    public void heartbeatBuddies()
        {
        }
    
    public void onMemberJoined(Member member)
        {
        }
    
    public void onMemberLeft(Member member)
        {
        }
    
    public void onLeft()
        {
        }
    
    public void close()
        {
        }
    }
