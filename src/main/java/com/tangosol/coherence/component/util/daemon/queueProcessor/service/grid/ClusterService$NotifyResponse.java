package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.util.Continuation;
import com.tangosol.util.WrapperException;

/**
 * Runs a continuation on the service thread.
 */
public class ClusterService$NotifyResponse
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property Continuation
     */
    private transient Continuation __m_Continuation;
    
    // Default constructor
    public ClusterService$NotifyResponse()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NotifyResponse(String sName, Component compParent, boolean fInit)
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
            setMessageType(121);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NotifyResponse".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NotifyResponse();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        getContinuation().proceed(null);
        }
    
    public Continuation getContinuation()
        {
        return __m_Continuation;
        }
    
    public void setContinuation(Continuation continuation)
        {
        __m_Continuation = continuation;
        }
    }
