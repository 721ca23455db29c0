package com.tangosol.io;

/**
* A way of turning objects into binaries and back; where none is given, the
* ExternalizableHelper format is used.
*/
public interface Serializer
    {
    }
