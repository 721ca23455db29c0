package com.tangosol.java.type;

/**
* A Java type, known by its JVM signature.
*/
public abstract class Type
    {
    /**
    * Construct a type for the JVM signature.
    */
    protected Type(String sSig)
        {
        // The signature is kept as given and is what toString returns.
        m_sSig = sSig;
        }

    public String toString()
        {
        return m_sSig;
        }

    /**
    * The void type.
    */
    public static final Type VOID = new VoidType();

    // ----- data members ---------------------------------------------------

    private String m_sSig;
    }
