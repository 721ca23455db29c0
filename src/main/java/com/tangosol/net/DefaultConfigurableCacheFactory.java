package com.tangosol.net;

/**
* Static helpers for cache configuration.
*/
public class DefaultConfigurableCacheFactory
    {
    /**
    * Parse a number of bytes with an optional case-insensitive unit of B, K,
    * M or G (powers of 1024, optionally followed by "B", as in "10MB").
    *
    * @throws IllegalArgumentException if the text is not such a size
    */
    public static long parseMemorySize(String s)
        {
        if (s == null)
            {
            throw new IllegalArgumentException("memory size is null");
            }

        String sNum   = s.trim().toUpperCase();
        int    nShift = 0;
        // The trailing B is stripped first, so "10MB" and "10M" parse alike.
        if (sNum.endsWith("B"))
            {
            sNum = sNum.substring(0, sNum.length() - 1);
            }
        if (sNum.endsWith("K"))
            {
            nShift = 10;
            }
        else if (sNum.endsWith("M"))
            {
            nShift = 20;
            }
        else if (sNum.endsWith("G"))
            {
            nShift = 30;
            }
        if (nShift > 0)
            {
            sNum = sNum.substring(0, sNum.length() - 1);
            }

        long l;
        try
            {
            // A bare unit such as "KB" leaves an empty string here, which fails and is reported as
            // an illegal size.
            l = Long.parseLong(sNum.trim());
            }
        catch (NumberFormatException e)
            {
            throw new IllegalArgumentException("illegal memory size: " + s);
            }
        // Without this bound the shift would overflow.
        if (l < 0L || l > (Long.MAX_VALUE >> nShift))
            {
            throw new IllegalArgumentException("illegal memory size: " + s);
            }
        // Example: "10MB" becomes "10M", shift 20, giving 10 << 20 = 10485760.
        return l << nShift;
        }
    }
