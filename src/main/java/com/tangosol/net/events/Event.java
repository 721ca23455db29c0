package com.tangosol.net.events;

import com.tangosol.run.component.EventDeathException;

/**
 * An Event is raised by an {@link EventDispatcher} and delivered to the
 * {@link EventInterceptor interceptors} registered with that dispatcher.
 * <p>
 * The following shows an example of a typical interceptor
 * implementation&mdash;note the use of enums for the types:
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
 *         private static Set<Enum> s_setTypes = new HashSet<>(Arrays.asList(DispatchTypes.BEFORE_WRITE,
 *                                                                           DispatchTypes.AFTER_WRITE));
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
 *
 *         // The method to register
 *         public void introduceEventDispatcher(String sIdentifier, EventDispatcher dispatcher)
 *             {
 *             if (dispatcher.getSupportedTypes().containsAll(s_setTypes))
 *                 {
 *                 dispatcher.addEventInterceptor(sIdentifier, this, s_setTypes, false);
 *                 }
 *             }
 *         }</pre>
 * <p>
 * An interceptor added to an {@link EventDispatcher} is removed via
 * {@link EventDispatcher#removeEventInterceptor(String)}.
 * </p>
 *
 * @see EventDispatcher
 * @see EventInterceptor
 * @see InterceptorRegistry
 */
public interface Event
    {
    /**
     * Return the {@link Enum} type associated with this event.
     *
     * @return the enum constant for this event
     */
    public Enum getType();

    /**
     * Event processors shall call this method at the end of their processing.
     * It effectively activates the next interceptor in the list of
     * interceptors for a given {@link EventDispatcher dispatcher} and
     * {@link Enum type}.
     * <p>
     * If a processor chooses to stop processing an event, an {@link
     * com.tangosol.run.component.EventDeathException EventDeathException} may
     * be thrown.
     *
     * @throws com.tangosol.run.component.EventDeathException if the processor wants to stop the processing
     *         of this event by <b>any</b> interceptor
     *
     * @see EventInterceptor
     * @see com.tangosol.run.component.EventDeathException
     */
    public void nextInterceptor()
            throws EventDeathException;
    }
