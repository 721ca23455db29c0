package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A set of members, indexed by member id; it iterates in id order.
 */
public class MemberSet
        extends    Component
        implements Set
    {
    // ---- Fields declarations ----

    /**
     * Property Member
     *
     * The members by id.
     */
    private Member[] __m_Member = new Member[8];

    /**
     * Property Size
     */
    private int __m_Size;

    // Default constructor
    public MemberSet()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public MemberSet(String sName, Component compParent, boolean fInit)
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
            // Built from the dotted class name at run time; a missing class surfaces as
            // NoClassDefFoundError, an Error rather than a checked exception.
            clz = Class.forName("com/tangosol/coherence/component/net/MemberSet".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * The member with the id, or null.
     */
    public synchronized Member getMember(int nId)
        {
        Member[] aMember = __m_Member;
        // Ids start at 1 and slot 0 is never filled. An id that is zero, negative or past the
        // array gives null instead of throwing.
        return nId > 0 && nId < aMember.length ? aMember[nId] : null;
        }

    // ----- Set interface --------------------------------------------------

    public synchronized boolean add(Object o)
        {
        Member member = (Member) o;
        int    nId    = member.getId();
        // Ids must be positive, so slot 0 stays empty and toList never returns it.
        Component._assert(nId > 0);

        Member[] aMember = __m_Member;
        if (nId >= aMember.length)
            {
            // The array grows to at least nId + 1, and doubles when that is larger. For example,
            // with length 8, id 9 gives max(10, 16) = 16 and id 20 gives max(21, 16) = 21.
            Member[] aMemberNew = new Member[Math.max(nId + 1, aMember.length * 2)];
            System.arraycopy(aMember, 0, aMemberNew, 0, aMember.length);
            __m_Member = aMember = aMemberNew;
            }

        Member memberOld = aMember[nId];
        // If an equal member already holds this id, nothing changes and the call returns false. A
        // different member with the same id replaces it.
        if (member.equals(memberOld))
            {
            return false;
            }
        // Size counts filled slots only, so replacing a member at an occupied id leaves it
        // unchanged.
        if (memberOld == null)
            {
            __m_Size++;
            }
        aMember[nId] = member;
        return true;
        }

    public synchronized boolean remove(Object o)
        {
        if (o instanceof Member)
            {
            int nId = ((Member) o).getId();
            // The member is removed only if the one stored at its id equals it. A different member
            // with the same id stays.
            if (o.equals(getMember(nId)))
                {
                __m_Member[nId] = null;
                __m_Size--;
                return true;
                }
            }
        return false;
        }

    public boolean contains(Object o)
        {
        return o instanceof Member && o.equals(getMember(((Member) o).getId()));
        }

    public int size()
        {
        return __m_Size;
        }

    public boolean isEmpty()
        {
        return size() == 0;
        }

    public synchronized void clear()
        {
        // Clearing also drops a grown array and goes back to 8 slots.
        __m_Member = new Member[8];
        __m_Size   = 0;
        }

    public Iterator iterator()
        {
        // The iterator walks a snapshot taken under the lock. Later changes to the set do not show
        // in it, and it never throws ConcurrentModificationException.
        final Iterator iter = toList().iterator();
        return new Iterator()
            {
            public boolean hasNext()
                {
                return iter.hasNext();
                }

            public Object next()
                {
                return m_member = (Member) iter.next();
                }

            public void remove()
                {
                // Each next allows one remove. A second remove, or a remove before next, throws as
                // the Iterator contract requires.
                if (m_member == null)
                    {
                    throw new IllegalStateException();
                    }
                // This removes from the set itself, not from the snapshot being walked.
                MemberSet.this.remove(m_member);
                m_member = null;
                }

            private Member m_member;
            };
        }

    public Object[] toArray()
        {
        return toList().toArray();
        }

    public Object[] toArray(Object[] ao)
        {
        return toList().toArray(ao);
        }

    public boolean containsAll(Collection coll)
        {
        for (Iterator iter = coll.iterator(); iter.hasNext(); )
            {
            if (!contains(iter.next()))
                {
                return false;
                }
            }
        return true;
        }

    public boolean addAll(Collection coll)
        {
        boolean fChanged = false;
        // The loop walks a copy of coll, so changes to coll made during the adds cannot disturb
        // it.
        for (Iterator iter = new ArrayList(coll).iterator(); iter.hasNext(); )
            {
            fChanged |= add(iter.next());
            }
        return fChanged;
        }

    public boolean removeAll(Collection coll)
        {
        boolean fChanged = false;
        for (Iterator iter = new ArrayList(coll).iterator(); iter.hasNext(); )
            {
            fChanged |= remove(iter.next());
            }
        return fChanged;
        }

    public boolean retainAll(Collection coll)
        {
        boolean fChanged = false;
        // This set's iterator is used so iter.remove takes members out of the set while the loop
        // walks the snapshot.
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            if (!coll.contains(iter.next()))
                {
                iter.remove();
                fChanged = true;
                }
            }
        return fChanged;
        }

    /**
     * The members in id order.
     */
    protected synchronized List toList()
        {
        List     list    = new ArrayList(__m_Size);
        Member[] aMember = __m_Member;
        // Walking slots in index order is what gives the list id order.
        for (int i = 0; i < aMember.length; i++)
            {
            if (aMember[i] != null)
                {
                list.add(aMember[i]);
                }
            }
        return list;
        }

    // ----- serialization --------------------------------------------------

    /**
     * Read members written by writeExternal into this set.
     */
    public void readExternal(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The count comes first, then that many members. A later member with an id already read
        // replaces the earlier one, so size can end below the count.
        for (int i = 0, c = ExternalizableHelper.readInt(input); i < c; i++)
            {
            Member member = new Member();
            member.readExternal(input);
            add(member);
            }
        }

    /**
     * Write the members of this set.
     */
    public void writeExternal(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // One snapshot supplies both the count and the members, so they agree even if the set
        // changes meanwhile.
        Object[] aMember = toArray();
        ExternalizableHelper.writeInt(output, aMember.length);
        for (int i = 0; i < aMember.length; i++)
            {
            ((Member) aMember[i]).writeExternal(output);
            }
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        // Equality is by size and containment, so this set equals any Set holding the same
        // members, whatever its class.
        return o instanceof Set && ((Set) o).size() == size() && containsAll((Set) o);
        }

    public int hashCode()
        {
        return toList().hashCode();
        }

    public String toString()
        {
        StringBuilder sb = new StringBuilder("MemberSet(Size=").append(size()).append(", ids=[");
        for (Iterator iter = iterator(); iter.hasNext(); )
            {
            sb.append(((Member) iter.next()).getId()).append(iter.hasNext() ? ", " : "");
            }
        return sb.append("])").toString();
        }
    }
