package com.tangosol.run.xml;

import java.util.Iterator;

/**
* Helpers for XmlElement trees.
*/
public abstract class XmlHelper
    {
    /**
    * Find the element along a '/' separated path of child names whose text
    * equals the given value; a null value matches any element.
    *
    * @return the element found, or null
    */
    public static XmlElement findElement(XmlElement xml, String sPath, Object oValue)
        {
        // Only the first '/' is split on: "a/b/c" looks for children named "a" and searches each
        // for "b/c".
        int    of    = sPath.indexOf('/');
        String sName = of < 0 ? sPath : sPath.substring(0, of);
        for (Iterator iter = xml.getElementList().iterator(); iter.hasNext(); )
            {
            XmlElement xmlChild = (XmlElement) iter.next();
            if (xmlChild.getName().equals(sName))
                {
                // When a path fails below one child, later children of the same name are still
                // tried, so the first match is found depth first. The value is compared through
                // its toString, exactly.
                XmlElement xmlFound = of >= 0
                        ? findElement(xmlChild, sPath.substring(of + 1), oValue)
                        : oValue == null || oValue.toString().equals(xmlChild.getString())
                            ? xmlChild : null;
                if (xmlFound != null)
                    {
                    return xmlFound;
                    }
                }
            }
        return null;
        }
    }
