import com.tangosol.engarde.EjbRouter;
import com.tangosol.engarde.ServletRouter;
import com.tangosol.engarde.StubManager;

import java.lang.reflect.Proxy;
import java.security.Principal;

import javax.ejb.EJBContext;
import javax.ejb.EnterpriseBean;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Acts as a generated servlet stub and an EJB stub would: each registers its
* resource, and the servlet enters, checks, calls the bean and leaves.
*/
public class EnGardeExample
    {
    public static void main(String[] asArg)
        {
        // Both resources are registered before the servlet enters, so the later checks find a
        // router for each.
        ServletRouter routerServlet = (ServletRouter) StubManager.register("servlet", "/shop/cart");
        EjbRouter     routerEjb     = (EjbRouter) StubManager.register("ejb", "CartBean");

        Principal           principal = new Principal()
            {
            public String getName()  { return "alice"; }
            public String toString() { return getName(); }
            };
        Servlet             servlet   = make(Servlet.class, null);
        // Only the request and the bean's context carry the principal; on every other proxy, a
        // method returning Principal yields null.
        HttpServletRequest  request   = make(HttpServletRequest.class, principal);
        HttpServletResponse response  = make(HttpServletResponse.class, null);

        // The context that enter returns is handed back to leave, in the finally block, so leave
        // runs even when a check throws.
        Object oCtx = routerServlet.enter(servlet, request, response);
        try
            {
            System.out.println("servlet allowed: " + routerServlet.check(servlet, request, response));
            System.out.println("ejb allowed: " + routerEjb.check(make(EnterpriseBean.class, null),
                    make(EJBContext.class, principal), new Object[0]));
            }
        finally
            {
            routerServlet.leave(servlet, request, response, oCtx);
            }
        }

    /**
    * Make an object of the interface whose methods return the principal.
    */
    private static <T> T make(Class<T> clz, Principal principal)
        {
        // Methods returning Principal give the principal, toString gives the interface's simple
        // name, and all others give null. A method with a primitive return type therefore throws
        // when called, since null cannot be unboxed.
        return clz.cast(Proxy.newProxyInstance(clz.getClassLoader(), new Class[] {clz},
            (proxy, method, aoArg) -> method.getReturnType() == Principal.class ? principal
                : method.getName().equals("toString") ? clz.getSimpleName() : null));
        }
    }
