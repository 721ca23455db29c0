package com.tangosol.engarde;

/**
* An entry of a secure application.
*/
public interface ApplicationEntry
    {
    }
