package com.tangosol.run.xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
* Parses an XML document of elements and text: attributes are read and
* dropped; the prolog, comments and a document type are skipped.
*/
public class SimpleParser
    {
    /**
    * Parse the UTF-8 XML document that the stream holds.
    *
    * @throws IOException  if the stream fails or does not hold a document
    */
    public XmlDocument parseXml(InputStream stream)
            throws IOException
        {
        // The whole stream is read into memory and always decoded as UTF-8, whatever encoding the
        // prolog declares.
        m_sXml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        m_of   = 0;

        // A prolog, comments and a document type may come before the root element.
        skipMisc();
        expect("<");
        SimpleDocument xml = new SimpleDocument(parseName());
        parseElement(xml);
        skipMisc();
        // After the root element, only white space, comments and processing instructions may
        // follow.
        if (m_of < m_sXml.length())
            {
            throw error("content after the root element");
            }
        return xml;
        }

    // ----- internal -------------------------------------------------------

    /**
    * Parse the rest of an element whose name has been read.
    */
    private void parseElement(SimpleElement xml)
            throws IOException
        {
        String sXml = m_sXml;
        while (true)
            {
            skipSpace();
            // "/>" ends an empty element, whose value stays "".
            if (sXml.startsWith("/>", m_of))
                {
                m_of += 2;
                return;
                }
            if (sXml.startsWith(">", m_of))
                {
                m_of++;
                break;
                }
            // The attribute name is read only to move past it; the attribute is dropped.
            parseName();
            skipSpace();
            expect("=");
            skipSpace();
            // The bound check makes an attribute at the end of the text fail with a parse error
            // rather than an index exception.
            String sQuote = m_of < sXml.length() ? sXml.substring(m_of, m_of + 1) : "";
            if (!sQuote.equals("\"") && !sQuote.equals("'"))
                {
                throw error("attribute value expected");
                }
            m_of++;
            // The value ends at the next quote of the same kind, so a value quoted with ' may hold
            // ".
            skipTo(sQuote);
            }

        StringBuilder sb = new StringBuilder();
        while (true)
            {
            // Text before, between and after children is joined into one value, so <a>x<b/>y</a>
            // gives "xy".
            int of = sXml.indexOf('<', m_of);
            if (of < 0)
                {
                throw error("element " + xml.getName() + " is not closed");
                }
            sb.append(sXml, m_of, of);
            m_of = of;
            // A comment inside an element is skipped; the text on either side of it is joined.
            if (sXml.startsWith("<!--", of))
                {
                skipTo("-->");
                }
            else if (sXml.startsWith("</", of))
                {
                m_of += 2;
                // The end tag must name this element, or the parse fails.
                if (!parseName().equals(xml.getName()))
                    {
                    throw error("mismatched end of element " + xml.getName());
                    }
                skipSpace();
                expect(">");
                // Trimming happens before entities are replaced, so white space written as text is
                // dropped at both ends.
                xml.setString(unescape(sb.toString().trim()));
                return;
                }
            else
                {
                m_of++;
                // Recursion is as deep as the elements are nested.
                parseElement(xml.addElement(parseName()));
                }
            }
        }

    /**
    * Skip white space, processing instructions, comments and a document type.
    */
    private void skipMisc()
            throws IOException
        {
        while (true)
            {
            skipSpace();
            if (m_sXml.startsWith("<?", m_of))
                {
                skipTo("?>");
                }
            else if (m_sXml.startsWith("<!--", m_of))
                {
                skipTo("-->");
                }
            else if (m_sXml.startsWith("<!", m_of))
                {
                skipTo(">");
                }
            else
                {
                return;
                }
            }
        }

    /**
    * Read a name at the current offset.
    */
    private String parseName()
            throws IOException
        {
        String sXml = m_sXml;
        int    ofStart = m_of;
        int    of      = ofStart;
        while (of < sXml.length())
            {
            char ch = sXml.charAt(of);
            // Names are letters, digits and "_-.:"; any other character ends the name.
            if (!Character.isLetterOrDigit(ch) && "_-.:".indexOf(ch) < 0)
                {
                break;
                }
            of++;
            }
        // An empty name is an error, so "<>" or "</>" fails here.
        if (of == ofStart)
            {
            throw error("name expected");
            }
        m_of = of;
        return sXml.substring(ofStart, of);
        }

    private void skipSpace()
        {
        while (m_of < m_sXml.length() && Character.isWhitespace(m_sXml.charAt(m_of)))
            {
            m_of++;
            }
        }

    /**
    * Move past the next occurrence of the text.
    */
    private void skipTo(String s)
            throws IOException
        {
        int of = m_sXml.indexOf(s, m_of);
        if (of < 0)
            {
            throw error("\"" + s + "\" expected");
            }
        // The offset moves past the whole text found, not just to its start.
        m_of = of + s.length();
        }

    private void expect(String s)
            throws IOException
        {
        if (!m_sXml.startsWith(s, m_of))
            {
            throw error("\"" + s + "\" expected");
            }
        m_of += s.length();
        }

    private IOException error(String sMsg)
        {
        // The offset counts characters of the decoded text, not bytes of the stream.
        return new IOException("XML parse error at offset " + m_of + ": " + sMsg);
        }

    /**
    * Replace the predefined entities by their characters.
    */
    private static String unescape(String s)
        {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
        }

    // ----- data members ---------------------------------------------------

    /**
    * The text being parsed.
    */
    private String m_sXml;

    /**
    * The offset of the next character to parse.
    */
    private int m_of;
    }
