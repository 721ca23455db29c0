package com.tangosol.net.events;

import java.util.Set;

/**
 * An AbstractEventInterceptor allows subclasses to simply implement the
 * {@link #evaluate(EventDispatcher)} method to control the registration of
 * the interceptor.
 *
 * @see InterceptorRegistry#registerEventInterceptor(String, EventInterceptor)
 */
public abstract class AbstractEventInterceptor
        implements EventInterceptor
    {
    // ----- constructors ---------------------------------------------------

    /**
     * Construct a AbstractEventInterceptor that listens to all available
     * event types.
     */
    protected AbstractEventInterceptor()
        {
        // Null types means the interceptor is registered for every event type, and false keeps it
        // behind interceptors already registered.
        this(null, false);
        }

    /**
     * Construct a AbstractEventInterceptor that listens to all available
     * event types.
     *
     * @param fFirst  {@code true} indicates that the interceptor should
     *                run before any other interceptors already registered
     *                on interested dispatchers
     */
    protected AbstractEventInterceptor(boolean fFirst)
        {
        // Same as the no-argument form, but lets the caller place this interceptor ahead of those
        // already registered.
        this(null, fFirst);
        }

    /**
     * Construct a AbstractEventInterceptor that listens to the specified list
     * of event types. The provided list of types <b>must</b> contain the
     * specific enum constant instances to be used with this interceptor.
     *
     * @param setTypes  a set of event types that this interceptor is interested
     *                  in receiving notifications for, or {@code null} if this
     *                  interceptor is interested in receiving all supported types
     *                  of events
     * @param fFirst    {@code true} indicates that the interceptor should
     *                  run before any other interceptors already registered
     *                  on interested dispatchers
     */
    protected AbstractEventInterceptor(Set<Enum> setTypes, boolean fFirst)
        {
        // The set is stored by reference, not copied, so later changes by the caller alter what is
        // registered on subsequent introductions. It must hold the exact enum constants the
        // dispatcher uses, or they will not match.
        m_setTypes = setTypes;
        m_fFirst   = fFirst;
        }


    // ----- implement EventInterceptor interface ---------------------------

    @Override
    public void introduceEventDispatcher(String sIdentifier, EventDispatcher dispatcher)
        {
        // Registration happens only when evaluate accepts this dispatcher; a rejected dispatcher
        // gets no call and is not asked again by this method.
        if (evaluate(dispatcher))
            {
            // getEventTypes() and isFirst() are read at each introduction rather than copied in,
            // so a subclass that overrides them can register with different types or ordering per
            // dispatcher. A null type set is passed through unchanged and means all types the
            // dispatcher supports.
            dispatcher.addEventInterceptor(sIdentifier,  this, getEventTypes(), isFirst());
            }
        }


    // ----- AbstractEventInterceptor interface -----------------------------

    /**
     * Return the set of {@link Enum event types} to register against.
     *
     * @return  a set of {@link Enum} instances to register this interceptor
     *          against, or {@code null} to register all event types
     */
    public Set<Enum> getEventTypes()
        {
        return m_setTypes;
        }

    /**
     * Return {@code true} if this subscription should be first in the list
     * of all subscriptions.
     *
     * @return  {@code true} if this subscription should be first in the list
     *          of all subscriptions
     */
    public boolean isFirst()
        {
        return m_fFirst;
        }

    /**
     * <p>
     * Using the specified {@link EventDispatcher}, determine whether this
     * interceptor should be registered.
     * </p>
     * Use {@link EventDispatcher#getSupportedTypes()} to determine if the
     * dispatcher has the correct set of supported events by which to
     * determine matching criteria.
     *
     * @param dispatcher  the dispatcher being introduced
     *
     * @return  {@code true} if the interceptor should be registered with
     *          the dispatcher
     *
     * @see EventDispatcher#getSupportedTypes()
     */
    public abstract boolean evaluate(EventDispatcher dispatcher);


    // ----- data members ---------------------------------------------------

    /**
     * The set of {@link Enum event types} to register for (or {@code null}
     * for all event types).
     */
    protected Set<Enum> m_setTypes;

    /**
     * Indicates that the interceptor should be registered as the first entry
     * in all interested {@link EventDispatcher dispatchers}.
     */
    protected boolean m_fFirst = false;
    }
