package com.tangosol.net;

import com.tangosol.run.xml.XmlElement;

/**
 * CacheFactoryBuilder is a mechanism for obtaining
 * {@link ConfigurableCacheFactory} classes. A
 * CacheFactoryBuilder can provide the correct
 * ConfigurableCacheFactory for the purpose
 * of serving NamedCaches or configuring Services.
 */
public interface CacheFactoryBuilder
    {
    /**
     * Return a ConfigurableCacheFactory based on the
     * scope provided by the {@link ClassLoader}.
     *
     * @param loader  the {@link ClassLoader} to deploy the cache service into
     *
     * @return ConfigurableCacheFactory for use in the ClassLoader scope
     */
    public ConfigurableCacheFactory getConfigurableCacheFactory(ClassLoader loader);

    /**
     * Return the ConfigurableCacheFactory for the scope defined by the
     * {@link ClassLoader} and related to the provided URI.
     *
     * @param sUri    the name of the ConfigurableCacheFactory
     * @param loader  the {@link ClassLoader} to deploy the cache service into
     *
     * @return a ConfigurableCacheFactory for use in the ClassLoader scope
     */
    public ConfigurableCacheFactory getConfigurableCacheFactory(String sUri, ClassLoader loader);


    /**
     * Set the {@link XmlElement} cache mappings for the scope defined by the
     * {@link ClassLoader}.
     *
     * @param loader  the {@link ClassLoader} to load resources within the scope
     * @param xml     the {@link XmlElement} holding the cache mappings
     */
    public void setCacheConfiguration(ClassLoader loader, XmlElement xml);

    /**
     * Set The {@link XmlElement} cache mappings for the ConfigurableCacheFactory
     * scope, as defined by the {@link ClassLoader}, URI.
     *
     * @param sUri    the URI to the ConfigurableCacheFactory
     * @param loader  the {@link ClassLoader} to load resources within the scope
     * @param xml     the {@link XmlElement} holding the cache mappings
     */
    public void setCacheConfiguration(String sUri, ClassLoader loader, XmlElement xml);

    /**
     * Deactivate all ConfigurableCacheFactories related
     * to the {@link ClassLoader} and release all the
     * resources.
     *
     * @param loader  the specified {@link ClassLoader}
     */
    public void releaseAll(ClassLoader loader);

    /**
     * Release the specified ConfigurableCacheFactory and the resources it
     * owns.
     *
     * @param factory the {@link ConfigurableCacheFactory}
     */
    public void release(ConfigurableCacheFactory factory);

    }
