package com.tangosol.run.xml;

/**
* The root element of an XML document.
*/
public interface XmlDocument
        extends XmlElement
    {
    }
