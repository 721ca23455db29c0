package com.tangosol.engarde;

import com.tangosol.util.Base;
import com.tangosol.util.WrapperException;

/**
* The StubRouter interface and abstract base implementation. All EnGarde
* stubbed classes have a static field that maintains a reference to a
* particular router instance that is registered with the StubManager. This
* instance is invoked prior to dispatch of every public method.
* <p>
* The base StubRouter implementation does not perform the actual check, but is
* extended with specific behavior by the AppServer Hookup.
*/
public abstract class StubRouter
        extends Base
    {
    // ----- check methods ------------------------------------------------

    /**
    * Perform the security check.
    *
    * @return boolean - true to allow access, false to deny access
    */
    public boolean check(Object oGrip, Object[] aoExtra)
        {
        try
            {
            // New routers are inactive, so until setActive(true) every check returns true without
            // calling checkInternal. Errors and RuntimeExceptions pass through unchanged; only
            // checked exceptions are wrapped in WrapperException.
            return isActive()
                    ? checkInternal(oGrip, aoExtra)
                    : true;
            }
        catch (Error  e)         { throw e; }
        catch (RuntimeException e)   { throw e; }
        catch (Throwable t)      { throw new WrapperException(t); }
        }

    /**
    * Internal abstract method that must be implemented by specific routers.
    * This method is not invoked if the router is not active, and any exceptions
    * thrown out of the check method are wrapped with a WrapperException
    * and re-thrown.
    *
    * @param oGrip  an implementation-specific grip description
    * @param aoExtra  any extra parameters, or null
    *
    * @return boolean  true to allow access, false to deny access
    */
    protected abstract boolean checkInternal(Object oGrip, Object[] aoExtra)
        throws Exception;


    // ----- property accessors -------------------------------------------

    /**
    * The type associated with the resource that this router protects.
    */
    public String getResourceType()
        {
        return m_sResourceType;
        }

    /**
    * The type associated with the resource that this router protects.
    *
    * @param s  the type of the resource
    */
    void setResourceType(String s)
        {
        // The type is write-once: it may be set again only to an equal value, and null is
        // rejected. Package-private, so only package code such as StubManager assigns it.
        azzert(s != null);
        azzert(m_sResourceType == null
                || m_sResourceType.equals(s));
        m_sResourceType = s;
        }

    /**
    * An identity of the resource that this router protects.
    */
    public String getResourceId()
        {
        return m_sResourceId;
        }

    /**
    * An identity of the resource that this router protects.
    *
    * @param s  a string identifying the resource
    */
    void setResourceId(String s)
        {
        // Same write-once rule as the resource type.
        azzert(s != null);
        azzert(m_sResourceId == null
                || m_sResourceId.equals(s));
        m_sResourceId = s;
        }

    /**
    * True iff security checks are being performed.
    */
    public boolean isActive()
        {
        return m_fActive;
        }

    /**
    * Enable or disable the security check.
    *
    * @param f true to enable the security check, false to disable it
    */
    protected void setActive(boolean f)
        {
        m_fActive = f;
        }

    /**
    * True iff the extra parameter objects are being honored by the router.
    */
    public boolean isUsesExtra()
        {
        return m_fUsesExtra;
        }

    /**
    * Enable or disable honoring of the extra parameter objects.
    *
    * @param f  true to honor the extra parameter objects
    */
    protected void setUsesExtra(boolean f)
        {
        m_fUsesExtra = f;
        }

    /**
    * Provide a String describing the StubRouter for debugging.
    */
    public String toString()
        {
        // Used as the router's text in the debug hookup's registration output.
        return "StubRouter[ResourceType=\"" + m_sResourceType + "\", "
                + "ResourceId=\"" + m_sResourceId + "\", "
                + "Active=" + m_fActive + ", "
                + "UsesExtra=" + m_fUsesExtra
                + ']';
        }


    // ----- data members -------------------------------------------------

    /**
    * The resource type (e.g. "servlet" or "ejb").
    */
    private String m_sResourceType;

    /**
    * An identity of the resource.
    */
    private String m_sResourceId;

    /**
    * Flag specifying if security checks are being performed.
    */
    private boolean m_fActive;

    /**
    * Flag specifying if the extra parameter objects are being honored by the
    * router.
    */
    private boolean m_fUsesExtra;
    }
