package tallerio;

import java.lang.module.Configuration;
import java.lang.module.ModuleDescriptor;
import java.lang.module.ModuleFinder;
import java.lang.module.ModuleReference;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * A plugin represents additional functionality to the base Tallerio system.
 * 
 * Plugins shall extend this class and implement a matching module-info.java as
 * follows: <br>
 * 
 * <pre>
 * module {name}
 * {
 *      [requires base.java.module;]
 *      [requires optional.dependency;]
 *      
 *      provides tallerio.Plugin with {class};
 *      [exports {package};]
 * }
 * </pre>
 * 
 * - {name} shall match the desired plugin name<br>
 * - {base java module} are the Java base modules for the plugin to expose some functionality<br>
 * - {class} is an implementation of this class<br>
 * - {package} are the packages that will be exported by the plugin<br>
 * 
 */
public abstract class Plugin
{
    /**
     * Get the name of the plugin, essentially the name of the module.
     * @return the plugin name
     */
    public final String name() { return getClass().getModule().getName(); }

    /**
     * Concisely provide a summary of the plugin role and capabilities.
     * 
     * @return a short summary
     */
    public abstract String summary();
    
    /**
     * More precisely describe the role of the plugin and how it interacts with
     * the rest of the system.
     * 
     * @return a complete description
     */
    public abstract String description();
    
    /**
     * Hook to enable additional plugin initialization after all modules have
     * been loaded.
     * <p>
     * This is called whenever the system is loading plugins, once per plugin.
     * Exceptions thrown here are printed and do not stop the other plugins.
     */
    protected abstract void start();
    
    // ///////////////////////////////////////////////////////////////////////////
    // //
    // Static initializer methods used by Boot to init system
    // //
    // ///////////////////////////////////////////////////////////////////////////
    
    /**
     * The loaded system plugins (including Boot)
     */
    private static List<Plugin> plugins = null;
    
    /**
     * The plugin module layer
     */
    private static ModuleLayer pluginLayer = null;
    
    /**
     * Loads and starts all plugins found in the plugin folder. Only the first
     * call has an effect.
     */
    public static void initialize()
    {
        // The first caller wins. A concurrent second caller returns at once, possibly before
        // plugins are loaded.
        if(!initialized.compareAndSet(false, true)) return;
        // Precedence is the system property, then the environment variable, then "plugins". Blank
        // values count as unset.
        String plugin_path = System.getProperty("TALLERIO_PLUGIN_PATH");
        if(plugin_path == null || plugin_path.isBlank()) plugin_path = System.getenv("TALLERIO_PLUGIN_PATH");
        if(plugin_path == null || plugin_path.isBlank()) plugin_path = "plugins";
        
        ModuleFinder pluginFinder = ModuleFinder.of(Paths.get(plugin_path));
        // Every module in the folder becomes a resolution root, including library modules that
        // provide no Plugin.
        Set<String> pluginModules = pluginFinder.findAll().stream()
            .map(ModuleReference::descriptor)
            .map(ModuleDescriptor::name)
            .collect(Collectors.toSet());
        
        // Resolved against the boot layer. A missing dependency throws here, which aborts the boot
        // through Boot.start's catch.
        Configuration pluginConfiguration = ModuleLayer.boot().configuration()
            .resolve(pluginFinder, ModuleFinder.of(), pluginModules);
        
        // Each module gets its own class loader, with SharedPluginClassLoader as parent.
        pluginLayer = ModuleLayer.boot()
            .defineModulesWithManyLoaders(pluginConfiguration, new SharedPluginClassLoader());
        
        // Each provider is instantiated here, before any start is called.
        plugins = ServiceLoader.load(pluginLayer, Plugin.class)
            .stream().map(ServiceLoader.Provider::get)
            .collect(Collectors.toList());
        
        // sequential in no particular order (for generic calls)
        plugins.forEach(p -> { try { p.start(); } catch(Exception e) { e.printStackTrace(); } });
        
        // Added after the start loop so Boot.start is not run again from inside itself.
        plugins.add(Boot.INSTANCE);
    }
    
    /**
     * Returns the plugins module layer.
     * 
     * @return the plugin layer
     */
    public static ModuleLayer getModuleLayer()
    {
        // Null until initialize has run.
        return pluginLayer;
    }
    
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    
    /**
     * Get all loaded plugins
     * @return a list of all loaded plugins
     */
    public static List<Plugin> all()
    {
        // Fails if called before initialize, since plugins is still null.
        return Collections.unmodifiableList(plugins);
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // //
    // loading of classes from the non-plugin modules of the plugin layer
    // //
    // ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Parent class loader of the plugin layer. When a class cannot be found
     * through the normal parent, it is looked up in the class loaders of the
     * modules of the plugin layer that are not plugins themselves.
     */
    private static class SharedPluginClassLoader extends ClassLoader
    {
        public SharedPluginClassLoader()
        {
            // Normal lookups go to the loader of this boot module first.
            super(Plugin.class.getClassLoader());
        }
        
        /**
         * Name currently being searched on this thread, set only around the delegated loadClass
         * call.
         */
        private ThreadLocal<String> itself = new ThreadLocal<>();
        
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException
        {
            // ClassLoader's own findClass always throws, so this always falls through to the
            // module search.
            try { return super.findClass(name); }
            catch(ClassNotFoundException e)
            {
                // extra safety, avoid infinite recursive loop
                if(name.equals(itself.get())) throw e;
                
                // If we cannot load the class right away, we search for
                // the class within the modules of the plugin layer that
                // are not plugins, and try to load the class there.
                
                for(Module module : Plugin.getModuleLayer().modules())
                {
                    boolean isPlugin = false;
                    // Plugin modules are matched by module name and skipped. Only library modules
                    // are searched.
                    for(Plugin plugin : Plugin.plugins) if(plugin.name().equals(module.getName()))
                    { isPlugin = true; break; }
                    if(isPlugin) continue;
                    
                    try
                    {
                        itself.set(name); // extra safety, avoid infinite recursive loop
                        // A module loader may delegate back to this parent. The thread-local name
                        // stops that from recursing on the same class.
                        return module.getClassLoader().loadClass(name);
                    }
                    catch(ClassNotFoundException e2) {} // try the next module
                    finally { itself.remove(); }
                }
                
                // Rethrows the original exception when no library module has the class.
                throw e;
            }
        }
    }
}
