package com.tangosol.coherence.component.net.memberSet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;

/**
 * A member set of one member.
 */
public class SingleMemberSet
        extends    MemberSet
    {
    // Default constructor
    public SingleMemberSet()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public SingleMemberSet(String sName, Component compParent, boolean fInit)
        {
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
            clz = Class.forName("com/tangosol/coherence/component/net/memberSet/SingleMemberSet".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * A set that holds the member.
     */
    public static SingleMemberSet instantiate(Member member)
        {
        // The default constructor initializes the set before the member is added.
        SingleMemberSet set = new SingleMemberSet();
        // The set holds just this member when returned; each call makes a new set.
        set.add(member);
        return set;
        }
    }
