/**
 * A dynamic framework for system integration.
 *
 * <pre>
 * To start the framework:
 * java -jar ( {System flags} | {ENV_VARS}= ) path/to/
 *     tallerio.boot-1.0.jar
 *
 * To have a help message about the system flags and environment variables:
 * java -jar tallerio.boot-1.0.jar -h
 * </pre>
 *
 * Properties (also available as environment variables):<br>
 * - TALLERIO_PLUGIN_PATH : The plugin folder path (default=plugins)<br>
 *
 * <p>
 * A plugin is a package stored inside the plugin folder (either directly the
 * contents of the archive or as a jar/zip archive).
 * </p>
 */
module tallerio.boot
{
	// Boot reads the JVM start time through ManagementFactory.
	requires jdk.management;
	requires java.sql;
    // Plugins extend Plugin, so this package must be exported to them.
    exports tallerio;
    // ServiceLoader.load in Plugin.initialize needs this declaration, otherwise the lookup fails.
    uses tallerio.Plugin;
    
}
