package com.tangosol.run.xml;

import java.util.Iterator;
import java.util.List;

/**
* An element of an XML document: a name, a text value and child elements.
*/
public interface XmlElement
    {
    /**
    * The name of the element.
    */
    public String getName();

    /**
    * The element that holds this one, or null for a root.
    */
    public XmlElement getParent();

    /**
    * The text value of the element, never null.
    */
    public String getString();

    /**
    * The text value of the element as an int; 0 if it is empty.
    *
    * @throws NumberFormatException  if it is not a number
    */
    public int getInt();

    /**
    * The child elements with the name.
    */
    public Iterator getElements(String sName);

    /**
    * The child elements; changes to the list change the element.
    */
    public List getElementList();

    /**
    * The first child of the given name, or a new detached empty element of
    * that name where there is none.
    */
    public XmlElement getSafeElement(String sName);

    /**
    * The first element found along a '/' separated path of child names, or
    * null.
    */
    public XmlElement findElement(String sPath);

    /**
    * A deep copy of the element that has no parent.
    */
    public Object clone();
    }
