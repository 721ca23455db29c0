/*
 * Merges license XML from a class-path resource, a plain file or a jar entry into the license
 * document inside a target jar, then rebuilds that jar. main picks the source from the argument
 * count and hands an open stream to updateTarget. updateTarget parses the source and the target's
 * existing license and merges them with mergeLicense. It then writes a temporary archive that
 * holds the merged license followed by every other original entry, each copied by copyEntryData,
 * and renames it over the target. Most failures are printed rather than thrown.
 */
package com.tangosol.license;

import com.tangosol.run.xml.SimpleDocument;
import com.tangosol.run.xml.SimpleParser;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.run.xml.XmlHelper;
import com.tangosol.util.Base;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * This is a simple utility to manage the Coherence license, which is
 * stored in XML form (a single "tangosol-license.xml" document).
 * <p/>
 * The utility accepts 2 parameters: a license source path and a license
 * target path. If both parameters are supplied, the licenses from the
 * source are merged into the target. If only the first parameter is supplied,
 * it is treated as the target path, and the source is the license resource
 * found in the class path.
 * <p/>
 * The license source is either an XML document or an archive that
 * contains such an XML document.
 *
 * @see com.tangosol.run.xml.SimpleParser
 */
public class UpdateLicense
        extends Base
    {
    /**
    * The full name/path for the license resource.
    */
    private static final String LICENSE = "tangosol-license.xml";


    // ----- Main entry -----------------------------------------------------

    /**
    * Main entry point.
    */
    public static void main(String[] asArg)
            throws IOException
        {
        // With no arguments only usage is printed; with two or more, arguments past the second are
        // ignored.
        if (asArg.length == 0)
            {
            usage();
            }
        else if (asArg.length == 1)
            {
            // The leading slash makes the lookup absolute from the class-path root; if the
            // resource is absent the null stream is reported by updateTarget.
            InputStream stream = UpdateLicense.class.getResourceAsStream("/"+LICENSE);
            String      sTarget = asArg[0];
            updateTarget(stream, sTarget);
            }
        else
            {
            String   sSource      = asArg[0];
            String   sTarget      = asArg[1];
            JarFile  jarSource    = null;
            try
                {
                // Opening as a jar is used as a probe: if the source is a plain XML file this
                // fails, jarSource stays null and the path is read as an XML file below.
                jarSource = new JarFile(sSource);
                }
            catch (IOException e) {}

            if (jarSource == null)
                {
                InputStream stream = null;
                try
                    {
                    stream = new FileInputStream(sSource);
                    updateTarget(stream, sTarget);
                    }
                catch (IOException e)
                    {
                    // This also catches IOExceptions thrown inside updateTarget, such as failing
                    // to create the temporary file, and reports them as an invalid source.
                    err("Invalid source " + e);
                    return;
                    }
                finally
                    {
                    if (stream != null)
                        {
                        stream.close();
                        }
                    }

                return;
                }

            // The license must sit at the archive root under exactly the LICENSE name.
            JarEntry entry = jarSource.getJarEntry(LICENSE);
            if (entry == null)
                {
                err("Missing license in archive " + sSource);
                return;
                }

            // copy the license from the source archive
            try
                {
                InputStream stream = jarSource.getInputStream(entry);
                updateTarget(stream, sTarget);
                }
            finally
                {
                // Closing the JarFile also closes the entry stream opened from it, which
                // updateTarget leaves open.
                jarSource.close();
                }
            }
        }

        /**
         * Print out usage information.
         */
        private static void usage()
            {
            out("Usage:");
            out("    java com.tangosol.license.UpdateLicense [<license-source>] <license-target>");
            out();
            out("where");
            out("   license-source  path to a 'coherence.jar' archive or 'tangosol-license.xml'");
            out("                   descriptor to copy the license from. If not specified, the");
            out("                   'coherence.jar' specified in the class path is assumed.");
            out("   license-target   path to a 'coherence.jar' archive to copy the license into.");
            }

    // ----- internal -------------------------------------------------------

    /**
    * Update the target archive with the license source.
    */
    private static void updateTarget(InputStream streamSource, String sPathTarget)
            throws IOException
        {
        if (streamSource == null)
            {
            out("Invalid source - operation canceled");
            return;
            }

        XmlElement xmlSource;
        try
            {
            // An unparsable source stops the whole operation before the target is opened.
            xmlSource = new SimpleParser().parseXml(streamSource);
            }
        catch (IOException e)
            {
            out("Invalid source license " + e);
            return;
            }

        JarFile jarTarget;
        try
            {
            // The target must already exist as a readable jar; nothing is created when it is
            // missing.
            jarTarget = new JarFile(sPathTarget);
            }
        catch (IOException e)
            {
            out("Invalid target " + e);
            return;
            }

        XmlElement xmlTarget;
        try
            {
            JarEntry entry = jarTarget.getJarEntry(LICENSE);
            if (entry != null)
                {
                InputStream streamLicense = jarTarget.getInputStream(entry);
                xmlTarget = new SimpleParser().parseXml(streamLicense);
                }
            else
                {
                // With no existing license, an empty "license-document" root is used, so the merge
                // simply adds every source license.
                xmlTarget = new SimpleDocument("license-document");
                }
            }
        catch (IOException e)
            {
            out("Invalid target license " + e);
            return;
            }

        // merge license source and target & replace license in target
        xmlTarget = mergeLicense(xmlSource, xmlTarget);

        // create a temp file in the directory containing target jar
        File fileTarget    = new File(jarTarget.getName());
        // The temporary file is created next to the target so the later renameTo moves it within
        // one directory.
        File fileTargetTmp = File.createTempFile("tangosol", ".tmp", fileTarget.getParentFile());
        FileOutputStream streamRaw = new FileOutputStream(fileTargetTmp);
        JarOutputStream streamTarget = null;
        try
            {
            streamTarget = new JarOutputStream(streamRaw);

            // write out the new license
            JarEntry entry = new JarEntry(LICENSE);
            // getBytes uses the platform default charset, and the entry size set below is the byte
            // count, not the character count.
            String sXml = xmlTarget.toString();
            byte[] abXml = sXml.getBytes();
            entry.setTime(System.currentTimeMillis());
            // JarOutputStream checks the declared size against the bytes written when the entry is
            // closed, so a mismatch would fail the write.
            entry.setSize(abXml.length);
            entry.setMethod(ZipEntry.DEFLATED);
            streamTarget.putNextEntry(entry);
            copyEntryData(new ByteArrayInputStream(abXml), streamTarget);

            // The merged license is written first; the old license entry is skipped in this loop
            // so the new archive holds only one.
            Enumeration enmr = jarTarget.entries();
            while (enmr.hasMoreElements())
                {
                entry = (JarEntry) enmr.nextElement();
                if (!entry.getName().equals(LICENSE))
                    {
                    JarEntry je = new JarEntry(entry);
                    // The copied entry is recompressed, so its old compressed size would not
                    // match; -1 lets the stream compute it instead of rejecting the entry.
                    je.setCompressedSize(-1);
                    streamTarget.putNextEntry(je);
                    copyEntryData(jarTarget.getInputStream(entry), streamTarget);
                    }
                }
            // Both files are closed before the delete and rename so that neither operation acts on
            // a file still held open.
            jarTarget.close();
            streamTarget.close();
            // The original is deleted first because renameTo may refuse to replace an existing
            // file.
            fileTarget.delete();

            // rename to original name
            if (fileTargetTmp.renameTo(fileTarget))
                {
                // prevent temp file cleanup
                fileTargetTmp = null;
                }
            else
                {
                out("failed to rename " + fileTargetTmp);
                }

            // prevent stream and jar cleanup
            streamTarget = null;
            // Nulling these marks them as already closed so the finally block does not close them
            // a second time.
            jarTarget = null;
            }
        catch (IOException e)
            {
            out("Invalid target " + e);
            return;
            }
        finally
            {
            // On the failure path this releases whatever is still open; the temporary file is
            // removed unless the rename succeeded.
            if (jarTarget != null)
                {
                jarTarget.close();
                }
            if (streamTarget != null)
                {
                streamTarget.close();
                }
            if (fileTargetTmp != null)
                {
                fileTargetTmp.delete();
                }
            }
        }

    /**
    * Copy the content of the entry.
    */
    private static void copyEntryData(InputStream streamIn, JarOutputStream streamOut)
            throws IOException
        {
        final int BLOCK = 4096;

        byte[] ab = new byte[BLOCK];

        try
            {
            int cb;
            do
                {
                // read returns -1 at end of stream, which ends the loop; a zero-byte read writes
                // nothing and loops again.
                cb = streamIn.read(ab, 0, BLOCK);
                if (cb >= 0)
                    {
                    if (cb > 0)
                        {
                        streamOut.write(ab, 0, cb);
                        }
                    }
                else
                    {
                    break;
                    }
                }
            while (true);
            }
        catch (EOFException e) {}

        // Each call closes both its input and the current output entry, so the caller must call
        // putNextEntry before every copy.
        streamIn.close();
        streamOut.closeEntry();
        }

    /**
    * Merge two license sources.
    */
    private static XmlElement mergeLicense(XmlElement xmlSource, XmlElement xmlTarget)
        {
        // Each child of the source root is treated as one license element holding a "software"
        // child.
        Iterator iter = xmlSource.getElementList().iterator();
        while (iter.hasNext())
            {
            XmlElement xmlLicense = (XmlElement) iter.next();
            String sSoftware = xmlLicense.getSafeElement("software").getString();
            // For example, if a source license names software "Coherence" and the target has a
            // license with that value, findElement returns its software element and its parent
            // license is removed before the source copy is added.
            XmlElement xmlSoftware = XmlHelper.findElement(xmlTarget, "license/software", sSoftware);
            if (xmlSoftware != null)
                {
                xmlTarget.getElementList().remove(xmlSoftware.getParent());
                }
            // A clone is added so the target tree does not share nodes with the source document.
            xmlTarget.getElementList().add(xmlLicense.clone());
            }
        return xmlTarget;
        }
    }
