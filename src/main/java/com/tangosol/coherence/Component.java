package com.tangosol.coherence;

import com.tangosol.net.CacheFactory;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The root of all components: a named node in a tree of components.
 * <p>
 * A component is initialised once ({@link #onInit()}) after it has been
 * constructed and after its parent's own onInit has started; a root is
 * initialised as soon as it is constructed.
 */
public abstract class Component
    {
    // ---- Fields declarations ----

    /**
     * Property _Name
     */
    private String __m__Name;

    /**
     * Property _Parent
     */
    private Component __m__Parent;

    /**
     * Property _Constructed
     */
    private boolean __m__Constructed;

    /**
     * Property _Initialized
     *
     * True once onInit has been called.
     */
    private boolean __m__Initialized;

    /**
     * Property _ChildMap
     *
     * The children added with _addChild, by name.
     */
    private Map __m__ChildMap;

    // Initializing constructor
    public Component(String sName, Component compParent, boolean fInit)
        {
        // Only the name and parent are kept; fInit is not acted on here, and subclasses decide
        // whether to call __init.
        __m__Name   = sName;
        __m__Parent = compParent;
        }

    // Main initializer
    public void __init()
        {
        __initPrivate();
        // The private setup runs first, because set_Constructed may call onInit at once.
        set_Constructed(true);
        }

    // Private initializer
    protected void __initPrivate()
        {
        }

    // ----- children -------------------------------------------------------

    /**
     * Add the child under the name; a child added after this component's
     * onInit has started is initialised at once.
     */
    public void _addChild(Component child, String sName)
        {
        Map map = __m__ChildMap;
        if (map == null)
            {
            // Insertion order is kept, so onInit initialises the children in the order they were
            // added.
            __m__ChildMap = map = new LinkedHashMap();
            }
        // The parent and name given here replace the ones the child was constructed with.
        child.__m__Parent = this;
        child.__m__Name   = sName;
        // A duplicate name replaces the earlier child in the map.
        map.put(sName, child);

        // A child that is not constructed yet is initialised later by its own set_Constructed,
        // which then finds this parent initialised.
        if (__m__Initialized && child.__m__Constructed)
            {
            child._initialize();
            }
        }

    /**
     * Find a child added with _addChild by its name.
     */
    public Component _findChild(String sName)
        {
        Map map = __m__ChildMap;
        // Null where no child was ever added or the name is unknown.
        return map == null ? null : (Component) map.get(sName);
        }

    /**
     * Create and initialise an instance of the child class registered under
     * the name; the new component is not added to the child map.
     */
    public Component _newChild(String sName)
        {
        Map   mapClass = get_ChildClasses();
        Class clz      = mapClass == null ? null : (Class) mapClass.get(sName);
        if (clz == null)
            {
            throw new IllegalArgumentException("No child class " + sName + " in " + get_Name());
            }
        try
            {
            // The child class must have the (String, Component, boolean) constructor. With fInit
            // true it may already have initialised itself; the guard in _initialize then keeps the
            // next call from running onInit a second time.
            Component child = (Component) clz.getConstructor(String.class, Component.class, boolean.class)
                    .newInstance(sName, this, Boolean.TRUE);
            child._initialize();
            return child;
            }
        catch (ReflectiveOperationException e)
            {
            // A missing constructor, or an exception thrown inside the constructor, comes back
            // unchecked.
            throw new WrapperException(e);
            }
        }

    /**
     * The classes of the children that can be created by name.
     */
    protected Map get_ChildClasses()
        {
        // With no classes, _newChild always throws IllegalArgumentException.
        return null;
        }

    // ----- life cycle -----------------------------------------------------

    /**
     * Signal the end of the construction.
     */
    public void set_Constructed(boolean fConstructed)
        {
        __m__Constructed = fConstructed;

        Component parent = __m__Parent;
        // A root initialises at once; a child initialises only once its parent's flag is set,
        // which happens just before the parent's onInit runs.
        if (fConstructed && (parent == null || parent.__m__Initialized))
            {
            _initialize();
            }
        }

    /**
     * Call onInit once.
     */
    private void _initialize()
        {
        if (!__m__Initialized)
            {
            // The flag is set before onInit, so a re-entrant call does not run onInit twice, and
            // children added during onInit are initialised immediately by _addChild.
            __m__Initialized = true;
            onInit();
            }
        }

    /**
     * Initialise the component; the base initialises the children added so
     * far. Subclasses must call super.onInit().
     */
    public void onInit()
        {
        Map map = __m__ChildMap;
        if (map != null)
            {
            // A copy is iterated, so children added while a child initialises do not break the
            // loop.
            for (Iterator iter = new ArrayList(map.values()).iterator(); iter.hasNext(); )
                {
                Component child = (Component) iter.next();
                // Unconstructed children are skipped here; their own set_Constructed initialises
                // them.
                if (child.__m__Constructed)
                    {
                    child._initialize();
                    }
                }
            }
        }

    // ----- accessors ------------------------------------------------------

    public String get_Name()
        {
        return __m__Name;
        }

    public Component get_Parent()
        {
        return __m__Parent;
        }

    // ----- helpers --------------------------------------------------------

    /**
     * Return the string as it is; the strings that the components keep from
     * a reader are passed through here.
     */
    protected String toString(String s)
        {
        return s;
        }

    /**
     * Log the message at the level (1 is the most severe).
     */
    public static void _trace(String sMsg, int nLevel)
        {
        CacheFactory.log(sMsg, nLevel);
        }

    /**
     * Log the exception with its stack trace.
     */
    public static void _trace(Throwable e)
        {
        CacheFactory.log(e);
        }

    /**
     * Check whether a message at the level would be logged.
     */
    public static boolean _isTraceEnabled(int nLevel)
        {
        return CacheFactory.isLogEnabled(nLevel);
        }

    /**
     * Throw an AssertionError unless the condition holds.
     */
    public static void _assert(boolean f)
        {
        if (!f)
            {
            // This throws whether or not JVM assertions are enabled.
            throw new AssertionError("Assertion failed");
            }
        }

    public String toString()
        {
        return get_Name() == null ? getClass().getName() : get_Name();
        }
    }
