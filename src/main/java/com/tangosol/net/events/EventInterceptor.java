package com.tangosol.net.events;

/**
 * An EventInterceptor is notified whenever a {@link Event} is raised by
 * a corresponding {@link EventDispatcher}.
 * <p>
 * The following example shows an interceptor that registers itself with
 * dispatchers supporting its event types.
 * </p>
 * <pre>{@code
 *     import com.tangosol.net.events.EventDispatcher;
 *     import com.tangosol.net.events.EventInterceptor;
 *
 *     // Define the enum type and values for events
 *     enum DispatchTypes
 *         {
 *         BEFORE_WRITE,
 *         AFTER_WRITE
 *         }
 *
 *     // Create an interceptor implementation
 *     public class MyInterceptor
 *             implements EventInterceptor
 *         {
 *         // Define the subscribed types
 *         private static Set<Enum> s_setTypes = new HashSet<>(
 *                                                 Arrays.asList(DispatchTypes.BEFORE_WRITE,
 *                                                               DispatchTypes.AFTER_WRITE));
 *
 *         // The method to register
 *         public void introduceEventDispatcher(String sIdentifier, EventDispatcher dispatcher)
 *             {
 *             if (dispatcher.getSupportedTypes().containsAll(s_setTypes))
 *                 {
 *                 dispatcher.addEventInterceptor(sIdentifier, this, s_setTypes, false);
 *                 }
 *             }
 *
 *         // The event handler
 *         public void onEvent(Event event)
 *             {
 *             // perform some operations and modify the state
 *             if (event.getType() == DispatchTypes.BEFORE_WRITE)
 *                 {
 *                 // do something
 *                 }
 *
 *             event.nextInterceptor();
 *             }
 *         }</pre>
 *
 * @see EventDispatcher
 * @see InterceptorRegistry
 */
public interface EventInterceptor
    {
    // ----- interceptor methods --------------------------------------------

    /**
     * <p>
     * Invoked whenever an event is received by this interceptor that this
     * interceptor has registered for. Note that it is the responsibility of
     * the caller to call {@link Event#nextInterceptor()} and the event should
     * be manipulated with care.
     * </p>
     * <p>
     * To remove an {@link EventInterceptor}, locate the
     * {@link EventDispatcher} and call
     * {@link EventDispatcher#removeEventInterceptor(String)}, or use
     * {@link InterceptorRegistry#unregisterEventInterceptor(String)} with the
     * identifier the interceptor was registered under.
     * </p>
     *
     * @param event  the event to be processed
     */
    public void onEvent(Event event);

    /**
     * Introduces an available {@link EventDispatcher dispatcher} to this
     * interceptor.
     * <p>
     * This method can be used to selectively register the interceptor by
     * delegating to an internal method or can be used to call
     * {@link EventDispatcher#addEventInterceptor(String, EventInterceptor, Set, boolean)}
     * directly, as per the following example:
     * </p>
     * <pre>
     *     public void introduceEventDispatcher(String sIdentifier, EventDispatcher dispatcher)
     *         {
     *         if (dispatcher.getSupportedTypes().containsAll(s_setTypes))
     *             {
     *             dispatcher.addEventInterceptor(sIdentifier, this, s_setTypes, false);
     *             }
     *         }
     * </pre>
     *
     * @param sIdentifier   the identifier to associate with the interceptor
     *                      on introduction
     * @param dispatcher    the event dispatcher that has become available
     */
    public void introduceEventDispatcher(String sIdentifier, EventDispatcher dispatcher);
    }
