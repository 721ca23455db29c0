package com.tangosol.net;

/**
* A cluster service.
*/
public interface Service
    {
    public ServiceInfo getInfo();

    public Cluster getCluster();

    public boolean isRunning();

    /**
     * Add a listener for members joining and leaving this service.
     */
    public void addMemberListener(MemberListener listener);
    }
