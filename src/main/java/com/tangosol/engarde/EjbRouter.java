package com.tangosol.engarde;

import com.tangosol.util.WrapperException;

import javax.ejb.EJBContext;
import javax.ejb.EnterpriseBean;

/**
* The EjbRouter instance associated with an EJB component. An instance of this
* class is registered with the StubManager by each EJB component's code, and is
* invoked prior to the execution of any method.
*/
public class EjbRouter
        extends StubRouter
    {
    /**
    * Perform the security check.
    *
    * @return boolean - true to allow access, false to deny access
    */
    public boolean check(EnterpriseBean ejb, EJBContext ctx, Object[] aoParam)
        {
        try
            {
            // An inactive router allows the call. Unlike StubRouter.check, the only
            // RuntimeException passed through unwrapped is SecurityException; others, such as a
            // ClassCastException, are wrapped in WrapperException.
            return isActive()
                    ? checkInternal(ejb, ctx, aoParam)
                    : true;
            }
        catch (Error  e)         { throw e; }
        catch (SecurityException e)  { throw e; }
        catch (Throwable t)      { throw new WrapperException(t); }
        }

    /**
    * Unpack the generic check arguments and delegate to the EJB-specific
    * security check.
    *
    * @param oGrip  an implementation-specific grip description
    * @param aoExtra  any extra parameters, or null
    *
    * @return boolean  true to allow access, false to deny access
    */
    protected boolean checkInternal(Object oGrip, Object[] aoExtra)
            throws Exception
        {
        EnterpriseBean ejb = (EnterpriseBean) oGrip;
        EJBContext     ctx = null;
        Object[]       aoParam  = null;

        if (aoExtra != null)
            {
            // Layout of aoExtra: length 1 holds only the EJBContext, length 2 or more holds the
            // context at [0] and the parameter array at [1]; later elements are ignored.
            switch (aoExtra.length)
                {
                case 0:
                    break;

                case 1:
                    ctx = (EJBContext) aoExtra[0];
                    break;

                default:
                    aoParam = (Object[]) aoExtra[1];
                    ctx     = (EJBContext) aoExtra[0];
                    break;
                }
            }

        return checkInternal(ejb, ctx, aoParam);
        }

    /**
    * Subclass implementation of the actual security check
    *
    * @return boolean - true to allow access, false to deny access
    */
    protected boolean checkInternal(EnterpriseBean ejb, EJBContext ctx,
            Object[] aoParam)
            throws Exception
        {
        // A null or empty aoExtra leaves ctx null and fails here.
        azzert(ejb != null);
        azzert(ctx != null);

        out("EjbRouter.checkInternal: caller=" + ctx.getCallerPrincipal());

        // "* " marks an EJB call made while a servlet context is set on this thread.
        String sIndent = ServletRouter.getServlet() == null
                ? "  "
                : "* ";

        out(sIndent + getResourceType() + ":" + getResourceId());

        // well, we didn't actually check anything, but let it go ..
        return true;
        }
    }
