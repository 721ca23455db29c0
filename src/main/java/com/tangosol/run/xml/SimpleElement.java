package com.tangosol.run.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* A plain XmlElement; its text is XML that SimpleParser reads back.
*/
public class SimpleElement
        implements XmlElement
    {
    /**
    * Construct an empty element with the given name.
    */
    public SimpleElement(String sName)
        {
        m_sName = sName;
        }

    // ----- XmlElement interface -------------------------------------------

    public String getName()
        {
        return m_sName;
        }

    public XmlElement getParent()
        {
        return m_parent;
        }

    public String getString()
        {
        return m_sValue;
        }

    public int getInt()
        {
        String s = getString();
        // Empty text gives 0 rather than a NumberFormatException; any other non-number, spaces
        // included, throws.
        return s.length() == 0 ? 0 : Integer.parseInt(s);
        }

    public Iterator getElements(String sName)
        {
        // The matches go into a new list, so removing through the iterator leaves this element's
        // children unchanged.
        List list = new ArrayList();
        for (Iterator iter = m_listElement.iterator(); iter.hasNext(); )
            {
            XmlElement xml = (XmlElement) iter.next();
            if (xml.getName().equals(sName))
                {
                list.add(xml);
                }
            }
        return list.iterator();
        }

    public List getElementList()
        {
        // The live list is returned; an element added straight to it does not get this one as its
        // parent.
        return m_listElement;
        }

    public XmlElement getSafeElement(String sName)
        {
        for (Iterator iter = m_listElement.iterator(); iter.hasNext(); )
            {
            XmlElement xml = (XmlElement) iter.next();
            if (xml.getName().equals(sName))
                {
                return xml;
                }
            }
        // The new element is neither added to the children nor given a parent, so setting its
        // value changes nothing here.
        return new SimpleElement(sName);
        }

    public XmlElement findElement(String sPath)
        {
        return XmlHelper.findElement(this, sPath, null);
        }

    public Object clone()
        {
        // The copy is a new element with no parent, even when this one has one.
        SimpleElement xml = new SimpleElement(m_sName);
        xml.copyFrom(this);
        return xml;
        }

    // ----- building -------------------------------------------------------

    /**
    * Set the text value of the element.
    */
    public void setString(String sValue)
        {
        // Null is stored as "", which keeps getString from ever returning null.
        m_sValue = sValue == null ? "" : sValue;
        }

    /**
    * Append a new empty child element with the given name and return it.
    */
    public SimpleElement addElement(String sName)
        {
        SimpleElement xml = new SimpleElement(sName);
        // Only elements made here get their parent set.
        xml.m_parent = this;
        m_listElement.add(xml);
        return xml;
        }

    /**
    * Make this element's value and children deep copies of another's.
    */
    protected void copyFrom(XmlElement xmlFrom)
        {
        setString(xmlFrom.getString());
        for (Iterator iter = xmlFrom.getElementList().iterator(); iter.hasNext(); )
            {
            XmlElement xml = (XmlElement) iter.next();
            // Each child is copied through addElement, so the copies take this element as their
            // parent; recursion is as deep as the tree.
            addElement(xml.getName()).copyFrom(xml);
            }
        }

    // ----- Object methods -------------------------------------------------

    public String toString()
        {
        StringBuilder sb = new StringBuilder();
        append(sb, this, "");
        return sb.toString();
        }

    /**
    * Append the XML text of an element at the given indent.
    */
    private static void append(StringBuilder sb, XmlElement xml, String sIndent)
        {
        String sName  = xml.getName();
        // Only the value is escaped; the name is written as it stands.
        String sValue = escape(xml.getString());
        List   list   = xml.getElementList();

        sb.append(sIndent).append('<').append(sName).append('>').append(sValue);
        // An element without children stays on one line, as <a>1</a>; otherwise each child gets
        // its own line two spaces further in. SimpleParser trims the text, so these newlines and
        // indents do not change the value read back.
        if (!list.isEmpty())
            {
            sb.append('\n');
            for (Iterator iter = list.iterator(); iter.hasNext(); )
                {
                append(sb, (XmlElement) iter.next(), sIndent + "  ");
                sb.append('\n');
                }
            sb.append(sIndent);
            }
        sb.append("</").append(sName).append('>');
        }

    /**
    * Replace the characters that XML text may not hold by their entities.
    */
    private static String escape(String s)
        {
        // The ampersand must be replaced first; otherwise the ampersands of the entities made by
        // the later replaces would be escaped again, turning "<" into "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

    // ----- data members ---------------------------------------------------

    private String m_sName;

    private String m_sValue = "";

    private XmlElement m_parent;

    private List m_listElement = new ArrayList();
    }
