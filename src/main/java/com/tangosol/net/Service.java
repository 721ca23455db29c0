package com.tangosol.net;

/**
* A cluster service.
*/
public interface Service
    {
    }
