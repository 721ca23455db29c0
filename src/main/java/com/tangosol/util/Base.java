package com.tangosol.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

import java.util.zip.CRC32;

/**
* Static helpers shared by the project's classes: console output, assertions,
* exception wrapping, time, parsing and small conversions.
*/
public class Base
    {
    // ----- constants ------------------------------------------------------

    /**
    * The number of milliseconds in a day.
    */
    public static final long UNIT_D = 24L * 60L * 60L * 1000L;

    /**
    * The log level of warnings.
    */
    public static final int LOG_WARN = 2;

    // ----- output ---------------------------------------------------------

    /**
    * Print a blank line to the standard output.
    */
    public static void out()
        {
        // An empty string makes println print only a line break.
        out("");
        }

    /**
    * Print the object's text to the standard output.
    */
    public static void out(Object o)
        {
        PrintStream stream = System.out;
        stream.println(o);
        // The flush makes the line appear at once even when the stream buffers.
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
        // An Error is not a RuntimeException, so it is wrapped as well.
        return e instanceof RuntimeException
                ? (RuntimeException) e
                : new WrapperException(e);
        }

    /**
    * Return a RuntimeException with the message and, if not null, the cause.
    */
    public static RuntimeException ensureRuntimeException(Throwable e, String sMsg)
        {
        // A new exception is always made, even when e is already unchecked, so the message is
        // never lost.
        return e == null
                ? new RuntimeException(sMsg)
                : new RuntimeException(sMsg, e);
        }

    // ----- time -----------------------------------------------------------

    /**
    * Return the current time in milliseconds, never going backwards.
    */
    public static long getSafeTimeMillis()
        {
        // The lock makes reading, comparing and updating the last time one step across threads.
        synchronized (s_lockTime)
            {
            long ldt = System.currentTimeMillis() + s_lTimeAdjust;
            long ldtLast = s_ldtLast;
            // When the clock steps back, the adjustment grows by the step. With 1000 last returned
            // and the clock at 900, the adjustment grows by 100 and 1000 is returned; a later
            // clock of 950 gives 1050. The adjustment never shrinks.
            if (ldt < ldtLast)
                {
                s_lTimeAdjust += ldtLast - ldt;
                ldt            = ldtLast;
                }
            s_ldtLast = ldt;
            return ldt;
            }
        }

    // ----- misc helpers ---------------------------------------------------

    /**
    * Null-safe equality test.
    */
    public static boolean equals(Object o1, Object o2)
        {
        // The identity test also covers both being null.
        return o1 == o2 || (o1 != null && o1.equals(o2));
        }

    /**
    * Return the thread's context ClassLoader, else the loader of this class.
    */
    public static ClassLoader getContextClassLoader()
        {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            {
            // The thread's context loader is tried first, then this class's loader, then the
            // system loader.
            loader = Base.class.getClassLoader();
            }
        if (loader == null)
            {
            loader = ClassLoader.getSystemClassLoader();
            }
        return loader;
        }

    /**
    * Return the shared Random.
    */
    public static Random getRandom()
        {
        // All callers share one Random; java.util.Random is thread-safe, but threads contend for
        // it.
        return s_rnd;
        }

    /**
    * Return the Integer for the value.
    */
    public static Integer makeInteger(int n)
        {
        return Integer.valueOf(n);
        }

    /**
    * Return the Long for the value.
    */
    public static Long makeLong(long l)
        {
        return Long.valueOf(l);
        }

    /**
    * Split the string on the delimiter, keeping empty parts.
    */
    public static String[] parseDelimitedString(String s, char chDelim)
        {
        // Empty parts are kept: "a,,b," with ',' gives "a", "", "b", ""; an empty string gives one
        // empty part.
        List list = new ArrayList();
        int  of   = 0;
        while (true)
            {
            int ofNext = s.indexOf(chDelim, of);
            if (ofNext < 0)
                {
                list.add(s.substring(of));
                break;
                }
            list.add(s.substring(of, ofNext));
            of = ofNext + 1;
            }
        return (String[]) list.toArray(new String[list.size()]);
        }

    /**
    * Parse hex digits (optionally prefixed with "0x") into bytes.
    */
    public static byte[] parseHex(String s)
        {
        if (s.startsWith("0x") || s.startsWith("0X"))
            {
            s = s.substring(2);
            }
        // HexFormat throws IllegalArgumentException on an odd number of digits or a non-hex
        // character; "0x0A1B" gives bytes 0x0A and 0x1B.
        return HexFormat.of().parseHex(s);
        }

    /**
    * Read all the remaining bytes of the stream.
    */
    public static byte[] read(InputStream stream)
            throws IOException
        {
        return stream.readAllBytes();
        }

    /**
    * Return the CRC-32 of the bytes.
    */
    public static int toCrc(byte[] ab)
        {
        CRC32 crc = new CRC32();
        crc.update(ab, 0, ab.length);
        // The CRC is 32 bits held in a long; the cast keeps those bits, so values above
        // Integer.MAX_VALUE come out negative.
        return (int) crc.getValue();
        }

    /**
    * Return a new list of the items in random order.
    */
    public static Collection randomize(Collection coll)
        {
        List list = new ArrayList(coll);
        // A copy is shuffled; the given collection keeps its order.
        Collections.shuffle(list, getRandom());
        return list;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The lock guarding the safe time.
    */
    private static final Object s_lockTime = new Object();

    /**
    * The last safe time returned.
    */
    private static long s_ldtLast;

    /**
    * The amount added to the system time to keep the safe time from going back.
    */
    private static long s_lTimeAdjust;

    /**
    * The shared Random.
    */
    private static final Random s_rnd = new Random();
    }
