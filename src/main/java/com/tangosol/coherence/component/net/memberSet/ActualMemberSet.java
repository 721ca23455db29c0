package com.tangosol.coherence.component.net.memberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;

/**
 * A member set that holds the members themselves.
 */
public class ActualMemberSet
        extends    MemberSet
    {
    // Default constructor
    public ActualMemberSet()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public ActualMemberSet(String sName, Component compParent, boolean fInit)
        {
        // __init is held back until the superclass is built, so each level runs it once.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/net/memberSet/ActualMemberSet".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Each call returns a new, empty set; no instance is shared.
     */
    public static Component get_Instance()
        {
        return new ActualMemberSet();
        }
    }
