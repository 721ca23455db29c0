package com.tangosol.run.xml;

/**
* A plain XmlDocument.
*/
public class SimpleDocument
        extends SimpleElement
        implements XmlDocument
    {
    /**
    * Construct an empty document whose root element has the given name.
    */
    public SimpleDocument(String sName)
        {
        // The document is its own root element, so its parent is null.
        super(sName);
        }
    }
