package com.tangosol.net;

import com.tangosol.net.management.Registry;
import com.tangosol.util.Controllable;
import com.tangosol.util.Disposable;

import java.util.Enumeration;
import java.util.Set;

/**
 * The context within which information about the cluster, its members and
 * its services is managed.
 */
public interface Cluster
        extends Controllable
    {
    // ----- information on running services --------------------------------

    /**
     * Obtain the names of the services.
     *
     * @return an enumeration of service names
     *
     * @see #getService(String)
     * @see #getManagement()
     */
    public Enumeration getServiceNames();


    /**
     * Obtain a ServiceInfo for a given service name.
     *
     * @param sName the service name
     *
     * @return a ServiceInfo object that describes the service
     *
     * @see #getServiceNames
     * @see #getService(String)
     */
    public ServiceInfo getServiceInfo(String sName);


    /**
     * Obtain the service instance associated with the specified name.
     *
     * @param sName  the service name
     *
     * @see #stop()
     * @see ServiceInfo
     */
    public Service getService(String sName);


    /**
     * Ensure a service of the specified type and name and return this
     * service instance.
     *
     * @param sName     the service name
     * @param sType     the service type
     *
     * @see #stop()
     */
    public Service ensureService(String sName, String sType);


    // ----- information for running Members --------------------------------

    /**
     * Obtain a set of all the members in the cluster.
     *
     * @return a set of all members in the cluster
     */
    public Set getMemberSet();


    /**
     * Obtain a Member object representing the local machine.
     *
     * @return the local member
     */
    public Member getLocalMember();


    /**
     * Obtain the current cluster time.
     *
     * @return the cluster time in milliseconds
     */
    public long getTimeMillis();


    /**
     * Obtain the Member who has the most seniority in the cluster.
     *
     * @return the most senior member
     */
    public Member getOldestMember();


    // ----- Management info ------------------------------------------------

    /**
     * Obtain the Management Registry information and functionality for the
     * Cluster.
     *
     * @return the management Registry
     *
     * @see #getServiceNames()
     * @see #getServiceInfo(String)
     * @see #getService(String)
     */
    public Registry getManagement();


    /**
     * Register the Management Registry information and functionality for
     * the Cluster.
     *
     * @param registry  the registry object to set
     *
     * @see #getManagement()
     */
    public void setManagement(Registry registry);


    // ----- misc info ------------------------------------------------------

    /**
     * Obtain the current name of the cluster.
     *
     * @return the name of the cluster
     */
    public String getClusterName();

    /**
     * Obtain the specified resource from the cluster, if available.
     *
     * @param sKey  the resource name
     *
     * @return the resource object that was previously registered with the
     *         this cluster under the specified resource name, or null if
     *         no such resource is registered
     */
    public Disposable getResource(String sKey);

    /**
     * Register a resource with the cluster.
     *
     * @param sKey  the string key that can be used to obtain the resource
     *              later on
     * @param r     the resource object that needs to be registered with
     *              this cluster
     */
    public void registerResource(String sKey, Disposable r);

    /**
     * Remove the specified resourced from the cluster, if present.
     *
     * @param sKey  the resource name
     *
     * @return the resource object that was previously registered with the
     *         this cluster under the resource name, or null if no such
     *         resource is registered (i.e. it could have been already removed)
     */
    public Disposable unregisterResource(String sKey);


    // ----- inner interface: MemberTimeoutAction ---------------------------

    /**
     * MemberTimeoutAction represents an action taken in response to members
     * of the Cluster timing out.
     */
    public interface MemberTimeoutAction
            extends Action
        {
        /**
         * Return the set of responsive Members in the Cluster.
         *
         * @return the Set of responsive members
         */
        public Set getResponsiveMemberSet();

        /**
         * Return the set of timed out Members in the Cluster.
         *
         * @return the Set of timed out members
         */
        public Set getTimedOutMemberSet();

        /**
         * Return the set of announcing Members in the Cluster.
         *
         * @return the Set of announcing members
         */
        public Set getAnnouncingMemberSet();

        /**
         * Return the timestamp of when this incident started.
         *
         * @return the time in millis
         */
        public long getIncidentStartTime();
        }
    }
