package com.tangosol.coherence.component.application.console;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.net.CacheFactory;
import com.tangosol.run.xml.SimpleDocument;
import com.tangosol.run.xml.SimpleParser;
import com.tangosol.run.xml.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The console application that runs a cluster member: it starts the member
 * with its settings, reports the result and keeps the member running until
 * it stops.
 */
public class Coherence
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * The name of the product.
     */
    public static final String TITLE = "Data Grid";

    /**
     * The names of the editions, by edition number.
     */
    public static final String[] EDITION_NAMES = {"Data Client", "Real Time Client", "Personal",
            "Standard", "Enterprise", "Grid"};

    /**
     * The names of the licence modes, by mode number.
     */
    public static final String[] MODE_NAMES = {"evaluation", "development", "production"};

    /**
     * The resource that holds the settings document, if any.
     */
    public static final String CONFIG = "/tangosol-config.xml";

    /**
     * Property Config
     *
     * The settings document.
     */
    private static XmlElement __s_Config;

    /**
     * The application.
     */
    private static Coherence __s_Instance;

    // Default constructor
    public Coherence()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public Coherence(String sName, Component compParent, boolean fInit)
        {
        // False is passed up so that __init runs only here, after this constructor's own part.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            // The slash-separated name becomes a binary class name at run time; a failed lookup
            // surfaces as NoClassDefFoundError.
            clz = Class.forName("com/tangosol/coherence/component/application/console/Coherence".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * The one application of the process.
     */
    public static synchronized Component get_Instance()
        {
        // Synchronized, so the application is created only once per process.
        if (__s_Instance == null)
            {
            __s_Instance = new Coherence();
            }
        return __s_Instance;
        }

    /**
     * Start the cluster member and run until it stops; exit with 1 if it
     * does not start.
     */
    public static void main(String[] asArg)
        {
        get_Instance();
        Cluster cluster;
        try
            {
            // Any RuntimeException here, a failed cast included, is reported and ends the process
            // with status 1.
            cluster = (Cluster) CacheFactory.getCluster();
            }
        catch (RuntimeException e)
            {
            System.err.println("The cluster member did not start: " + e.getMessage());
            System.exit(1);
            // The compiler does not know that exit never returns; this return keeps cluster
            // definitely assigned below.
            return;
            }

        System.out.println("Started " + cluster.getLocalMember() + " in " + cluster);
        // Zero is passed as the wait. Per main's contract, this keeps the member running until the
        // service stops.
        cluster.getClusterService().join(0L);
        System.out.println("Stopped " + cluster.getLocalMember());
        }

    /**
     * The element of the settings document with the name, or an empty
     * element where there is none.
     */
    public static synchronized XmlElement getServiceConfig(String sName)
        {
        XmlElement xml = __s_Config;
        if (xml == null)
            {
            // Processing starts from an empty "coherence" document, which is kept when the
            // resource is absent or fails to parse.
            xml = new SimpleDocument("coherence");
            InputStream stream = Coherence.class.getResourceAsStream(CONFIG);
            if (stream != null)
                {
                try
                    {
                    xml = new SimpleParser().parseXml(stream);
                    }
                catch (IOException e)
                    {
                    // The failure is logged at level 1, the most severe, and the empty document
                    // stays.
                    Component._trace("Failed to read the settings " + CONFIG + ": " + e, 1);
                    }
                }
            // The result is cached whether or not it was read, so later calls never retry the
            // resource.
            __s_Config = xml;
            }
        return xml.getSafeElement(sName);
        }

    /**
     * The UTC midnight of the date, given as yyyy-MM-dd, yyyy/MM/dd or
     * yyyyMMdd, in milliseconds.
     *
     * @throws IllegalArgumentException  if the text is not such a date
     */
    public static long parseDate(String sDate)
        {
        String[] asPattern = {"yyyy-M-d", "yyyy/M/d", "yyyyMMdd"};
        // Each pattern is tried in turn; a parse failure just moves on to the next. M and d take
        // one or two digits, while the compact form needs exactly eight.
        for (int i = 0; i < asPattern.length; i++)
            {
            try
                {
                // The default smart resolving moves a day past the month's end, up to 31, to that
                // month's last day rather than failing.
                return LocalDate.parse(sDate, DateTimeFormatter.ofPattern(asPattern[i]))
                        .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
                }
            catch (DateTimeParseException e) {}
            }
        // Null text fails earlier, with a NullPointerException from the parse.
        throw new IllegalArgumentException("Invalid date: " + sDate);
        }
    }
