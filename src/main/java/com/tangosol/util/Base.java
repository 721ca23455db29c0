package com.tangosol.util;

import java.io.PrintStream;

/**
* Static helpers shared by the project's classes: console output, assertions
* and exception wrapping.
*/
public class Base
    {
    // ----- output ---------------------------------------------------------

    /**
    * Print a blank line to the standard output.
    */
    public static void out()
        {
        out("");
        }

    /**
    * Print the object's text to the standard output.
    */
    public static void out(Object o)
        {
        PrintStream stream = System.out;
        stream.println(o);
        stream.flush();
        }

    /**
    * Print the object's text to the error output.
    */
    public static void err(Object o)
        {
        PrintStream stream = System.err;
        stream.println(o);
        stream.flush();
        }

    /**
    * Print a boolean value to the standard output.
    */
    public static void trace(boolean f)
        {
        out(String.valueOf(f));
        }

    // ----- assertions and exceptions --------------------------------------

    /**
    * Throw an AssertionError unless the condition holds.
    */
    public static void azzert(boolean f)
        {
        if (!f)
            {
            throw new AssertionError("Assertion failed");
            }
        }

    /**
    * Return the exception itself if it is unchecked, else wrap it.
    */
    public static RuntimeException ensureRuntimeException(Throwable e)
        {
        return e instanceof RuntimeException
                ? (RuntimeException) e
                : new WrapperException(e);
        }
    }
