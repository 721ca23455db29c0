package com.tangosol.net.cache;

import com.tangosol.util.Binary;
import com.tangosol.util.ObservableHashMap;

import java.util.Iterator;
import java.util.Map;

/**
* An observable map bounded by a number of units; when a put takes it above
* its high units it asks its eviction policy to evict.
*/
public class LocalCache
        extends ObservableHashMap
        implements ConfigurableCacheMap
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an unbounded LocalCache that counts one unit per entry.
    */
    public LocalCache()
        {
        }

    // ----- Map interface --------------------------------------------------

    /**
    * Store the value, then request eviction from the policy, if there is
    * one, when the units exceed the high units.
    */
    public Object put(Object oKey, Object oValue)
        {
        // The entry is stored first, so it counts toward the units checked below.
        Object oOld = super.put(oKey, oValue);
        // The policy is read once, so a concurrent setEvictionPolicy cannot make the null check
        // and the call see different policies.
        ConfigurableCacheMap.EvictionPolicy policy = m_policy;
        if (policy != null)
            {
            // The limit is read once, so the comparison and the value passed to the policy agree.
            // With the default of Integer.MAX_VALUE, eviction is never requested, because getUnits
            // is capped at that value.
            int cHigh = m_cHighUnits;
            // The test is strictly greater, so a cache exactly at its high units requests nothing.
            // getUnits walks every entry, so when a policy is set each put takes time proportional
            // to the size.
            if (getUnits() > cHigh)
                {
                policy.requestEviction(cHigh);
                }
            }
        return oOld;
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the total units of the entries, counted afresh so that every
    * way of changing the map is accounted for.
    */
    public int getUnits()
        {
        // The calculator is read once, so the whole sum uses one calculator even if it is replaced
        // meanwhile.
        ConfigurableCacheMap.UnitCalculator calculator = m_calculator;
        // The sum is kept in a long so that it cannot wrap. For example, two entries of
        // 2,000,000,000 units sum to 4,000,000,000, and this returns Integer.MAX_VALUE.
        long cUnits = 0L;
        for (Iterator iter = entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            cUnits += calculator.calculateUnits(entry.getKey(), entry.getValue());
            }
        return (int) Math.min(cUnits, Integer.MAX_VALUE);
        }

    public int getHighUnits()
        {
        return m_cHighUnits;
        }

    /**
     * The new limit takes effect at the next put; lowering it evicts nothing by itself.
     */
    public void setHighUnits(int cMax)
        {
        m_cHighUnits = cMax;
        }

    public ConfigurableCacheMap.UnitCalculator getUnitCalculator()
        {
        return m_calculator;
        }

    /**
    * Set the unit calculator; null restores one unit per entry.
    */
    public void setUnitCalculator(ConfigurableCacheMap.UnitCalculator calculator)
        {
        m_calculator = calculator == null ? INSTANCE_FIXED : calculator;
        }

    public void setEvictionPolicy(ConfigurableCacheMap.EvictionPolicy policy)
        {
        m_policy = policy;
        }

    // ----- inner class: SimpleUnitCalculator ------------------------------

    /**
    * A UnitCalculator that counts one unit per entry, or the bytes of the
    * Binary keys and values.
    */
    private static class SimpleUnitCalculator
            implements ConfigurableCacheMap.UnitCalculator
        {
        /**
        * Construct a calculator that counts bytes if fBinary, else entries.
        */
        SimpleUnitCalculator(boolean fBinary)
            {
            m_fBinary = fBinary;
            }

        /**
        * {@inheritDoc}
        */
        public int calculateUnits(Object oKey, Object oValue)
            {
            return m_fBinary ? lengthOf(oKey) + lengthOf(oValue) : 1;
            }

        /**
        * {@inheritDoc}
        */
        public String getName()
            {
            return m_fBinary ? "BINARY" : "FIXED";
            }

        /**
        * Return the length of a Binary, else 0.
        */
        private static int lengthOf(Object o)
            {
            // Under INSTANCE_BINARY a key or value that is not a Binary counts 0, so an entry with
            // neither counts 0 units.
            return o instanceof Binary ? ((Binary) o).length() : 0;
            }

        /**
        * Whether bytes are counted.
        */
        private final boolean m_fBinary;
        }

    // ----- constants ------------------------------------------------------

    /**
    * A UnitCalculator that counts the bytes of Binary keys and values.
    */
    public static final ConfigurableCacheMap.UnitCalculator INSTANCE_BINARY =
            new SimpleUnitCalculator(true);

    /**
    * A UnitCalculator that counts one unit per entry.
    */
    private static final ConfigurableCacheMap.UnitCalculator INSTANCE_FIXED =
            new SimpleUnitCalculator(false);

    // ----- data members ---------------------------------------------------

    /**
    * The units above which eviction is requested.
    */
    private volatile int m_cHighUnits = Integer.MAX_VALUE;

    /**
    * The unit calculator.
    */
    private volatile ConfigurableCacheMap.UnitCalculator m_calculator = INSTANCE_FIXED;

    /**
    * The eviction policy, or null.
    */
    private volatile ConfigurableCacheMap.EvictionPolicy m_policy;
    }
