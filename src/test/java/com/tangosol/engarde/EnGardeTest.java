package com.tangosol.engarde;

import com.tangosol.util.WrapperException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Principal;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ejb.EJBContext;
import javax.ejb.EnterpriseBean;
import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EnGardeTest
    {
    @Test
    public void testServletEntersChecksAndLeaves()
        {
        // Registering a servlet id returns an active router, and registering the same id again
        // returns that same router rather than a new one.
        ServletRouter router = (ServletRouter) StubManager.register("servlet", "/a");
        assertTrue(router.isActive());
        assertSame(router, StubManager.register("servlet", "/a"));

        Servlet             servlet  = make(Servlet.class);
        HttpServletRequest  request  = make(HttpServletRequest.class);
        HttpServletResponse response = make(HttpServletResponse.class);

        // While this servlet holds the request, a second servlet entering with it gets null. The
        // returned context must be handed back to leave.
        Object oCtx = router.enter(servlet, request, response);
        assertNull(router.enter(make(Servlet.class), request, response));
        // The check prints its trace to standard output, so the assertion runs inside capture to
        // collect that output.
        String sOut = capture(() -> assertTrue(router.check(servlet, request, response)));
        router.leave(servlet, request, response, oCtx);

        // The principal prints as "user" because the request proxy's Principal getter returns a
        // proxy whose toString gives "user".
        assertEquals("ServletRouter.checkInternal: principal=user\n> servlet:/a\n", sOut);
        // Once leave has run with the context, no servlet is current.
        assertNull(ServletRouter.getServlet());
        }

    @Test
    public void testEjbCheck()
        {
        EjbRouter router = (EjbRouter) StubManager.register("ejb", "Bean");

        // The EJB context proxy hands back the "user" principal as the caller. The third argument
        // is null.
        String sOut = capture(() -> assertTrue(router.check(make(EnterpriseBean.class),
                make(EJBContext.class), null)));

        assertEquals("EjbRouter.checkInternal: caller=user\n  ejb:Bean\n", sOut);
        }

    @Test
    public void testRegistrationRefusals()
        {
        StubManager.register("ejb", "Shared");
        try
            {
            // Registering an id already taken under a different type throws, and the first
            // registration stays in place.
            StubManager.register("servlet", "Shared");
            fail();
            }
        catch (IllegalStateException e)
            {
            assertEquals("ejb", StubManager.getInstance().getStubRouter("Shared").getResourceType());
            }
        try
            {
            // An unknown resource type is refused before anything is registered under the id.
            StubManager.register("applet", "Other");
            fail();
            }
        catch (IllegalArgumentException e)
            {
            assertNull(StubManager.getInstance().getStubRouter("Other"));
            }
        }

    @Test
    public void testRouterErrorPaths()
        {
        ServletRouter routerServlet = (ServletRouter) StubManager.register("servlet", "/b");
        EjbRouter     routerEjb     = (EjbRouter) StubManager.register("ejb", "Bean2");
        try
            {
            // A plain ServletRequest proxy is not an HttpServletRequest, so the router's cast
            // fails and arrives wrapped in a WrapperException.
            routerServlet.check(make(Servlet.class), make(ServletRequest.class), null);
            fail();
            }
        catch (WrapperException e)
            {
            assertTrue(e.getCause() instanceof ClassCastException);
            }
        try
            {
            routerEjb.check(make(EnterpriseBean.class), null);
            fail();
            }
        catch (AssertionError e)
            {
            // a missing EJB context fails the router's assertion
            }

        // An inactive router passes any check, even with null arguments. The flag is set back
        // afterwards because the manager's state outlives this test.
        StubManager.getInstance().setActive(routerEjb, false);
        assertTrue(routerEjb.check(null, null));
        StubManager.getInstance().setActive(routerEjb, true);
        }

    @Test
    public void testFirstRegistrationsAtOnceShareOneManager()
            throws Exception
        {
        // a loader of its own holds a StubManager that no registration has made yet
        URLClassLoader  loader   = new URLClassLoader(new URL[] {location(StubManager.class),
                location(Servlet.class), location(EJBContext.class)}, ClassLoader.getPlatformClassLoader());
        // With the platform loader as parent, this copy of StubManager and its static state are
        // separate from the one the other tests have already used.
        Method          method   = loader.loadClass(StubManager.class.getName())
                .getMethod("register", String.class, String.class);
        // The barrier releases both threads together, so the two first registrations race to
        // create the manager.
        CyclicBarrier   barrier  = new CyclicBarrier(2);
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try
            {
            Future[] aFuture = new Future[2];
            for (int i = 0; i < 2; i++)
                {
                String sId = "Bean" + i;
                aFuture[i] = executor.submit(() ->
                    {
                    barrier.await();
                    return method.invoke(null, "ejb", sId);
                    });
                }
            for (int i = 0; i < 2; i++)
                {
                // A later lookup returns the router each thread got only if both registrations
                // landed in one manager.
                assertSame(aFuture[i].get(), method.invoke(null, "ejb", "Bean" + i));
                }
            }
        finally
            {
            executor.shutdown();
            // The loader is closed only after the pool has been told to stop.
            loader.close();
            }
        }

    @Test
    public void testSecurityHelperReportsNoSupportedServer()
        {
        // With no arguments, each of the two probes prints false, because no supported server runs
        // in the test JVM.
        assertEquals("false\nfalse\n", capture(() -> SecurityHelper.main(new String[0])));
        }

    // ----- helpers --------------------------------------------------------

    /**
    * Run the task and return what it printed.
    */
    private static String capture(Runnable task)
        {
        PrintStream           streamOut = System.out;
        ByteArrayOutputStream buf       = new ByteArrayOutputStream();
        // Auto-flush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try
            {
            task.run();
            }
        finally
            {
            // The old stream is restored even when the task fails an assertion.
            System.setOut(streamOut);
            }
        return buf.toString();
        }

    /**
    * Make an object of the interface whose principal getters return "user".
    */
    private static <T> T make(Class<T> clz)
        {
        // The Principal proxy prints "user". Its own methods return null, since none of them
        // returns a Principal.
        Principal principal = make(Principal.class, "user");
        return make(clz, principal);
        }

    private static URL location(Class clz)
        {
        return clz.getProtectionDomain().getCodeSource().getLocation();
        }

    private static <T> T make(Class<T> clz, Object oPrincipal)
        {
        // Every other method returns null, so calling a method with a primitive return type throws
        // NullPointerException.
        return clz.cast(Proxy.newProxyInstance(clz.getClassLoader(), new Class[] {clz},
            (proxy, method, aoArg) -> method.getName().equals("toString") ? String.valueOf(oPrincipal)
                : method.getReturnType() == Principal.class ? oPrincipal : null));
        }
    }
