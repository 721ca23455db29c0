package com.tangosol.net;

/**
* Describes a cluster service.
*/
public interface ServiceInfo
    {
    /**
     * Return the name of the service that this info describes.
     */
    public String getServiceName();
    }
