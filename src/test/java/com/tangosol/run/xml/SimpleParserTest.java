package com.tangosol.run.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class SimpleParserTest
    {
    @Test
    public void testReadsBackWhatAnElementPrints()
            throws IOException
        {
        // The input mixes a declaration, a doctype, an attribute, a comment, entities, an empty
        // element, a repeated name and nesting.
        XmlElement xml = parse("<?xml version=\"1.0\"?>\n<!DOCTYPE a>\n<a x='1'><!-- note -->"
                + "<b>one &lt;&amp;&gt; two</b><c/><b><d>deep</d></b></a>");

        // Parsing the printed form must print identically.
        XmlElement xmlCopy = parse(xml.toString());

        assertEquals(xml.toString(), xmlCopy.toString());
        assertEquals("one <&> two", xmlCopy.getSafeElement("b").getString());
        // The path resolves through the second b even though the first b has no d.
        assertEquals("deep", xmlCopy.findElement("b/d").getString());
        assertSame(xmlCopy, xmlCopy.findElement("c").getParent());
        // findElement gives null for a missing path, whereas getSafeElement gives an empty value.
        assertNull(xmlCopy.findElement("b/e"));
        assertEquals("", xmlCopy.getSafeElement("e").getString());
        }

    private static XmlElement parse(String sXml)
            throws IOException
        {
        return new SimpleParser().parseXml(new ByteArrayInputStream(sXml.getBytes()));
        }
    }
