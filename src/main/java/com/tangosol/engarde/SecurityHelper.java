package com.tangosol.engarde;

import com.tangosol.util.Base;
import com.tangosol.util.ClassHelper;

import javax.servlet.http.HttpSession;

/**
* A helper class that hides differences exposed by different application
* servers.
*/
public abstract class SecurityHelper
        extends Base
    {
    // ----- static methods -----------------------------------------------

    /**
    * Determine if this application server is supported by EnGarde.
    *
    * @return true if this application server is supported
    */
    public static boolean isServerSupported()
        {
        return isWebsphere();
        }

    /**
    * Return true iff the current environment is WebSphere.
    */
    public static boolean isWebsphere()
        {
        // Fixed when the class loads: non-null only if the static initializer found the WebSphere
        // helper class.
        return s_clzHelperWebsphere != null;
        }

    /**
    * Assert the existence of the specified security token. If no such token
    * exists, the token specified by the parameter values will be initialized.
    * This api is unsupported in standalone mode.
    */
    public static void ensureSecurityToken(HttpSession session, String sPrincipal, byte[] abCredential)
        {
        if (isWebsphere())
            {
            try
                {
                // Null principal and credential are replaced by an empty string and an empty
                // array, so the helper never receives null for them.
                if (sPrincipal == null)
                    {
                    sPrincipal = "";
                    }
                if (abCredential == null)
                    {
                    abCredential = new byte[0];
                    }
                // Called reflectively by method name; any failure, including a missing method or
                // an exception thrown by the helper, is rethrown as a RuntimeException.
                ClassHelper.invokeStatic(s_clzHelperWebsphere, "ensureSecurityToken",
                    new Object[] {session, sPrincipal, abCredential});
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e);
                }
            }
        else
            {
            throw new UnsupportedOperationException(
                    "SecurityHelper.ensureSecurityToken: unsupported application server type");
            }
        }

    /**
    * Return the current thread's security token. This api is unsupported in
    * standalone mode.
    */
    public static byte[] getSecurityToken()
        {
        if (isWebsphere())
            {
            try
                {
                // The cast is inside the try, so an unexpected return type is also rethrown as a
                // RuntimeException.
                return (byte[]) ClassHelper.invokeStatic(s_clzHelperWebsphere, "getSecurityToken", ClassHelper.VOID);
                }
            catch (Throwable e)
                {
                throw ensureRuntimeException(e);
                }
            }
        else
            {
            throw new UnsupportedOperationException(
                    "SecurityHelper.getSecurityToken: unsupported application server type");
            }
        }

    // ----- data members -------------------------------------------------

    /**
    * Reserved ServletContext attribute name for holding the cached credentials.
    */
    public final static String CREDENTIALS = "com.tangosol.engarde.credentials";

    /**
    * Registered with WebSphere:  com.tangosol.engarde.websphere.SecurityHelper;
    * null otherwise
    */
    private static Class s_clzHelperWebsphere;

    // ----- static initializers ------------------------------------------

    static
        {
        try
            {
            // Any Throwable, including linkage errors, is swallowed and leaves the field null,
            // which every method here treats as a non-WebSphere server.
            s_clzHelperWebsphere = Class.forName(
                "com.tangosol.engarde.websphere.SecurityHelper");
            }
        catch (Throwable e)
            {
            // not WebSphere
            }
        }

    /**
    * Test.
    */
    public static void main(String[] asArg)
        {
        trace(isServerSupported());
        trace(isWebsphere());
        }
    }
