package tallerio;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The system boot class loads the plugins and starts the system.
 */
public class Boot extends Plugin
{
    /**
     * The time at which this class is initialized, in milliseconds.
     * 
     * @see System#currentTimeMillis()
     */
    public static final long START_TIME = System.currentTimeMillis();
    
    /**
     * The time at which the JVM was started, in milliseconds.
     * 
     * @see #START_TIME
     * @see ManagementFactory#getRuntimeMXBean() 
     * @see java.lang.management.RuntimeMXBean#getStartTime() 
     */
    public static final long BOOT_TIME = ManagementFactory.getRuntimeMXBean().getStartTime();
    
    /**
     * The system version.
     */
    public static final String VERSION = "1.0";
    
    /**
     * A reference to the main thread of the process.
     */
    public static final Thread MAIN = Thread.currentThread();
    
    /**
     * The singleton instance of the Boot class.
     */
    public static final Boot INSTANCE = new Boot();
    
    
    /**
     * Tallerio start credits in ASCII art
     */
    public static final String CREDITS =
    "\n" +
    "\n" +
    "       d8888 8888888888 .d88888b.  888b    888 8888888 .d8888b.   .d8888b.  \n" +
    "      d88888 888       d88P\" \"Y88b 8888b   888   888  d88P  Y88b d88P  Y88b \n" +
    "     d88P888 888       888     888 88888b  888   888  888    888 Y88b.      \n" +
    "    d88P 888 8888888   888     888 888Y88b 888   888  888         \"Y888b.   \n" +
    "   d88P  888 888       888     888 888 Y88b888   888  888            \"Y88b. \n" +
    "  d88P   888 888       888     888 888  Y88888   888  888    888       \"888 \n" +
    " d8888888888 888       Y88b. .d88P 888   Y8888   888  Y88b  d88P Y88b  d88P \n" +
    "d88P     888 8888888888 \"Y88888P\"  888    Y888 8888888 \"Y8888P\"   \"Y8888P\"  \n" +
    "\n";
    
    /**
     * Boots the system.
     * 
     * <pre>
     * java -jar ( {System flags} | {ENV_VARS}= ) path/to/tallerio.boot-1.0.jar
     * </pre>
     *  
     * @param args -h, --help or -? to print the usage message instead of booting
     */
    public static void main(String[] args)
    {
        // Only the first argument is checked. Any other arguments are ignored and the system boots
        // normally.
        if(args.length > 0 && (args[0].equals("-h") || args[0].equals("--help") || args[0].equals("-?")))
        {
            System.out.println("Tallerio version " + VERSION + "\n Usage with system properties:\n -DTALLERIO_MANAGER_LOGGER_LEVEL=   The log level of the system\n -DTALLERIO_PLUGIN_PATH=            The plugin folder path\n\nUsage with environment variables:\n TALLERIO_MANAGER_LOGGER_LEVEL      The log level of the system\n TALLERIO_PLUGIN_PATH               The plugin folder path\n\nDefaults:\n TALLERIO_MANAGER_LOGGER_LEVEL:     700\n TALLERIO_PLUGIN_PATH:              plugins\nOther specific properties may be required for some other plugins or managers");
            return;
        }
        
        // The whole boot runs on the main thread captured in MAIN.
        INSTANCE.start();
    }
    
    
    /**
     * Null until the first non-null spark call.
     */
    private static final AtomicReference<Runnable> spark = new AtomicReference<>(null);
    
    /**
     * A spark inside the apparatus will cause something to happen, it always
     * does, you see, sooner or later.
     * 
     * Only the first call has an effect, later calls are ignored.
     * 
     * @param gizmo the thing that will start the rest of the boot process
     */
    public static void spark(Runnable gizmo)
    {
        // The first non-null gizmo wins. spark(null) leaves the slot empty, so a later call can
        // still set it.
        spark.compareAndSet(null, gizmo);
    }
    
    
    // //////////////////////////////////////////////////////////////////////
    // Instance methods
    // //////////////////////////////////////////////////////////////////////
    
    @Override
    public String summary() { return "System boot plugin " + VERSION; }
    
    @Override
    public String description()
    {
       return "This minimal boot plugin is responsible to start the system and load the plugins.";
    }
    
    @Override
    protected void start()
    {
        PrintStream out = System.out;
        
        // print credits
        out.println(CREDITS);
        
        try
        {
            // Set before plugins load, so it is in place before any plugin code opens TLS
            // connections.
            System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");
            // The JVM accepts a URL stream handler factory only once. A second call throws an
            // Error, which the catch below turns into exit code 1.
            URL.setURLStreamHandlerFactory(new Protocols());
            
            // Log lines are single JSON objects with the date in milliseconds and a numeric level.
            out.println("{\"date\": " + System.currentTimeMillis() +
                ", \"level\": 800, \"type\": \"tallerio.Boot\", \"message\": \"Tallerio " + VERSION + " starting.\"}");
            
            // Load plugins
            Plugin.initialize();

            // run the registered spark, if any
            Runnable gizmo = spark.get();
            // Runs after every plugin's start, so the gizmo can rely on Plugin.all() and the
            // plugin module layer.
            if(gizmo != null) gizmo.run();
                
            out.println("{\"date\": " + System.currentTimeMillis() +
                ", \"level\": 800, \"type\": \"tallerio.Boot\", \"message\": \"Complete.\"}");
        }
        catch(Throwable e)
        {
            // report the root cause and abort
            Throwable u = e;
            while(u.getCause() != null) u = u.getCause();
            // Only the innermost cause is printed. The outer wrapping exceptions are not shown.
            u.printStackTrace(out);
            // Also stops any threads plugins have already started.
            System.exit(1);
        }
    }
}
