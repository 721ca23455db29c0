package com.tangosol.java.type;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VoidTypeTest
    {
    @Test
    public void testVoidPrintsAsKeyword()
        {
        // Type.VOID prints as the Java keyword.
        assertEquals("void", Type.VOID.toString());
        }
    }
