package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.net.CacheFactory;
import com.tangosol.util.Base;
import com.tangosol.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The {@link VersionDependencyManager} is used to manage version
 * dependencies for outstanding transactions that have optimized their
 * writes.
 *
 * The set of xids per version is used to track when a dependency is
 * no longer being referenced and the last stable version should begin
 * advancing.
 *
 */
public class VersionDependencyManager
    {
    /**
     * Constructor that requires a {@link LocalMemberState}.
     *
     * @param memberState  the associated local member state
     */
    public VersionDependencyManager(LocalMemberState memberState)
        {
        m_memberState = memberState;
        }

    /**
     * Take a reference to the current write version for the purpose of
     * tracking outstanding transactions that use this version as a basis
     * for storage reads.  If the associated Xid is currently tracked, its
     * old dependency will be replaced with the current version.
     *
     * @param xid  the global xid
     *
     * @return the version dependency
     */
    public long addDependency(TransactionId xid)
        {
        // All state changes happen under the member's VERSION_LOCK, so dependency sets and the
        // current write version change together; the lock is reentrant, so the nested
        // addDependency() call is fine.
        synchronized (m_memberState.VERSION_LOCK)
            {
            // if an existing dependency is held then remove it
            removeExistingDependency(xid);

            long lCurrent = m_memberState.getCurrentWriteVersion();

            addDependency(xid, lCurrent);

            return lCurrent;
            }
        }

    /**
     * Take a reference to the specified version for the purpose of
     * tracking outstanding transactions that use this version as a basis
     * for storage reads.
     *
     * @param xid       the global xid
     * @param lVersion  the new version dependency
     */
    public void addDependency(TransactionId xid, long lVersion)
        {
        synchronized (m_memberState.VERSION_LOCK)
            {
            // update the reference back to the dependency
            Set<TransactionId> setXids = (Set<TransactionId>) m_versions.get(lVersion);

            if (setXids == null)
                {
                setXids = new HashSet<TransactionId>();
                m_versions.set(lVersion, setXids);
                }

            // An xid already present in this version's set is stored once. Any dependency on
            // another version must be removed first, as the other addDependency() and
            // updateDependency() do; otherwise that older set keeps the xid.
            setXids.add(xid);
            m_mapReverseIndex.put(xid, Base.makeLong(lVersion));
            }
        }

    /**
     * Updates the associated global xid's dependency to the specified
     * version.  It is expected that an existing dependency has already
     * been established and this update causes old dependency to be
     * terminated.
     *
     * @param xid       the global xid
     * @param lVersion  the new version that the xid is dependent upon
     */
    public void updateDependency(TransactionId xid, long lVersion)
        {
        synchronized (m_memberState.VERSION_LOCK)
            {
            Long currentVersion = m_mapReverseIndex.get(xid);

            if (currentVersion == null)
                {
                // A missing dependency is only logged; none is created.
                CacheFactory.log("Attempted to update dependency for Xid: " +
                    xid + " but no dependency exists.", Base.LOG_WARN);
                }
            else if (currentVersion != lVersion)
                {
                removeExistingDependency(xid);
                addDependency(xid, lVersion);
                }
            }
        }

    /**
     * Release the dependency of the specified Xid and set the current write
     * version to the specified version.
     *
     * @param xid       the global xid
     * @param lVersion  the version to designate as currently stable
     */
    public void commitVersionDependency(TransactionId xid, long lVersion)
        {
        synchronized (m_memberState.VERSION_LOCK)
            {
            releaseVersionDependency(xid);

            // set the stable version
            m_memberState.setCurrentWriteVersion(lVersion);
            }
        }

    /**
     * The dependency for the specified Xid is no longer needed, thus this
     * method removes the Xid from the dependent version.
     *
     * @param xid  the global xid
     */
    public void releaseVersionDependency(TransactionId xid)
        {
        synchronized (m_memberState.VERSION_LOCK)
            {
            removeExistingDependency(xid);
            }
        }

    /**
     * Return the lowest dependent version, which should be the last stable
     * version.  If there are no remaining dependencies the current write
     * version is returned.
     *
     * @return the lowest dependent version, which should be the last stable
     *         version
     */
    public long getLastStableVersion()
        {
        synchronized (m_memberState.VERSION_LOCK)
            {
            // getFirstIndex() gives the lowest version that still has dependents, e.g. dependents
            // on 7 and 9 give 7.
            long lStableVersion = m_versions.isEmpty()
                    ? m_memberState.getCurrentWriteVersion()
                    : m_versions.getFirstIndex();

            return lStableVersion;
            }
        }

    /**
     * Return true if the specified Xid has an outstanding version
     * dependency.
     *
     * @param xid  the global xid
     *
     * @return true if the specified Xid has an outstanding version
     *         dependency
     */
    public boolean containsDependency(TransactionId xid)
        {
        synchronized (m_memberState.VERSION_LOCK)
            {
            return m_mapReverseIndex.containsKey(xid);
            }
        }


    // ----- helpers -------------------------------------------------------

    /**
     * Remove a global xid from any outstanding version dependency.
     *
     * @param xid  the global xid
     */
    private void removeExistingDependency(TransactionId xid)
        {
        Long version = m_mapReverseIndex.get(xid);
        if (version != null)
            {
            Set setXids = (Set) m_versions.get(version);

            if (setXids != null)
                {
                // remove the version if and only if removing this xid represents
                // the last dependency on the version; otherwise remove the xid
                // from an existing dependency set
                if (setXids.size() == 1)
                    {
                    m_versions.remove(version);
                    }
                else
                    {
                    setXids.remove(xid);
                    }
                }

            // The reverse-index entry is dropped even if no set was found for its version.
            m_mapReverseIndex.remove(xid);
            }
        }

    // ----- data members --------------------------------------------------

    /**
     * The underlying map implementation that maps version dependencies to
     * registered global XIDs that rely on the versions.
     */
    private SparseArray m_versions = new SparseArray();

    /**
     * A reverse index that provides a handle from the XID to the version
     * it depends on.
     */
    @SuppressWarnings("unchecked")
    private Map<TransactionId, Long> m_mapReverseIndex =
            new HashMap<TransactionId, Long>();

    private final LocalMemberState m_memberState;
    }
