package com.tangosol.license;

import com.tangosol.run.xml.SimpleParser;
import com.tangosol.run.xml.XmlElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateLicenseTest
    {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void testUsage()
            throws IOException
        {
        // Run with no arguments, the tool only prints usage.
        assertTrue(run().startsWith("Usage:"));
        }

    @Test
    public void testMergeReplacesBySoftwareAndKeepsTheRest()
            throws IOException
        {
        // The target holds A with edition "old" and B. The source replaces A and adds C.
        File fileTarget = jar("target.jar", "<license-document><license><software>A</software>"
                + "<edition>old</edition></license><license><software>B</software></license>"
                + "</license-document>");
        File fileSource = file("source.xml", "<?xml version='1.0'?><license-document><license>"
                + "<software>A</software><edition>new &amp; better</edition></license>"
                + "<license><software>C</software></license></license-document>");

        // Source comes first, target second.
        run(fileSource.getPath(), fileTarget.getPath());

        // B keeps its place, the replaced A goes after it, and the new C is appended. The &amp;
        // entity comes back decoded.
        assertEquals("[B, A:new & better, C]", licenses(fileTarget).toString());
        try (JarFile jar = new JarFile(fileTarget))
            {
            // Entries other than the license survive the rewrite.
            assertEquals("data", new String(jar.getInputStream(jar.getEntry("data.txt")).readAllBytes()));
            }
        }

    @Test
    public void testSourceJar()
            throws IOException
        {
        File fileSource = jar("source.jar", "<license-document><license><software>S</software>"
                + "</license></license-document>");
        // This target has no license entry, so the merge creates one.
        File fileTarget = jar("target.jar", null);

        run(fileSource.getPath(), fileTarget.getPath());

        assertEquals("[S]", licenses(fileTarget).toString());
        }

    @Test
    public void testClassPathSource()
            throws IOException
        {
        File fileTarget = jar("target.jar", null);

        // With only a target given, the source license is read from the class path.
        run(fileTarget.getPath());

        assertEquals("[classpath-product]", licenses(fileTarget).toString());
        }

    @Test
    public void testBadSourceAndTarget()
            throws IOException
        {
        File   fileTarget = jar("target.jar", null);
        String sTarget    = fileTarget.getPath();

        // The four cases are a missing source, a source that is not XML, a source archive without
        // a license, and a missing target.
        assertTrue(run(m_folder.getRoot() + "/none.xml", sTarget).startsWith("Invalid source "));
        assertTrue(run(file("bad.xml", "no xml").getPath(), sTarget).startsWith("Invalid source license "));
        assertTrue(run(jar("empty.jar", null).getPath(), sTarget).startsWith("Missing license in archive "));
        assertTrue(run(file("ok.xml", "<license-document/>").getPath(), m_folder.getRoot() + "/none.jar")
                .startsWith("Invalid target "));
        // None of the failed runs wrote a license into the target.
        assertEquals("[]", licenses(fileTarget).toString());
        }

    // ----- helpers --------------------------------------------------------

    /**
    * Run the tool and return what it printed to either output.
    */
    private static String run(String... asArg)
            throws IOException
        {
        PrintStream           streamOut = System.out;
        PrintStream           streamErr = System.err;
        ByteArrayOutputStream buf       = new ByteArrayOutputStream();
        // Both outputs share one buffer, so messages on either stream are returned.
        PrintStream           stream    = new PrintStream(buf, true);
        System.setOut(stream);
        System.setErr(stream);
        try
            {
            UpdateLicense.main(asArg);
            }
        finally
            {
            System.setOut(streamOut);
            System.setErr(streamErr);
            }
        return buf.toString();
        }

    private File file(String sName, String sText)
            throws IOException
        {
        File file = new File(m_folder.getRoot(), sName);
        Files.writeString(file.toPath(), sText);
        return file;
        }

    /**
    * Write a jar that holds a data entry and, where given, the license.
    */
    private File jar(String sName, String sLicense)
            throws IOException
        {
        File file = new File(m_folder.getRoot(), sName);
        try (JarOutputStream stream = new JarOutputStream(new FileOutputStream(file)))
            {
            stream.putNextEntry(new ZipEntry("data.txt"));
            stream.write("data".getBytes());
            if (sLicense != null)
                {
                stream.putNextEntry(new ZipEntry("tangosol-license.xml"));
                stream.write(sLicense.getBytes(StandardCharsets.UTF_8));
                }
            }
        return file;
        }

    /**
    * The software of each license in the jar, with its edition where set.
    */
    private static List licenses(File file)
            throws IOException
        {
        List list = new ArrayList();
        try (JarFile jar = new JarFile(file))
            {
            ZipEntry entry = jar.getEntry("tangosol-license.xml");
            // A jar without the license entry yields an empty list.
            if (entry != null)
                {
                XmlElement xml = new SimpleParser().parseXml(jar.getInputStream(entry));
                for (Iterator iter = xml.getElementList().iterator(); iter.hasNext(); )
                    {
                    XmlElement xmlLicense = (XmlElement) iter.next();
                    // getSafeElement gives an empty string for an absent edition, so no suffix is
                    // added.
                    String     sEdition   = xmlLicense.getSafeElement("edition").getString();
                    list.add(xmlLicense.getSafeElement("software").getString()
                            + (sEdition.isEmpty() ? "" : ":" + sEdition));
                    }
                }
            }
        return list;
        }
    }
