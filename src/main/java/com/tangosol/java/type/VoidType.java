package com.tangosol.java.type;

/**
 * Represents the Java type <code>void</code>.
 */
public class VoidType
        extends Type
    {
    /**
    * Construct the void type; only code in this package may create it.
    */
    VoidType()
        {
        // "V" is the JVM descriptor for void; toString gives the source-level keyword instead.
        super("V");
        }

    public String toString()
        {
        return "void";
        }
    }
