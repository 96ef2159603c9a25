/*
 * Runs the built boot jar in a child JVM and checks its combined output and exit code. Each test
 * calls boot, which builds the java command, controls the plugin path through a system property
 * and an environment variable, reads output until the Noop message ends, then stops the child. The
 * shared noopOnly folder is filled once before all tests, holding noop without tallerio.core.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the built boot jar in a child JVM from the project root, as the README does.
 */
class BootIT
{
    /**
     * Relative to the working directory, so the tests expect to run one level below the project
     * root.
     */
    private static final Path ROOT = Path.of("..").toAbsolutePath().normalize();
    private static final String BOOT = "tallerio/target/tallerio.boot-1.0.jar";
    /**
     * Expected when noop is loaded without the core module it requires.
     */
    private static final String MISSING = "java.lang.module.FindException: Module tallerio.core not found, required by noop";
    
    /** A plugin folder with noop but without tallerio.core */
    @TempDir
    static Path noopOnly;
    
    @BeforeAll
    static void copyNoop() throws Exception
    {
        Files.copy(ROOT.resolve("plugins/noop-1.0.jar"), noopOnly.resolve("noop-1.0.jar"));
    }
    
    private record Run(String out, int code) { }
    
    /**
     * Reads what the child prints until the noop message ends or the child exits, then stops it.
     */
    private static Run boot(String property, String env, String... args) throws Exception
    {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        if(property != null) command.add("-DTALLERIO_PLUGIN_PATH=" + property);
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(ROOT.toFile()).redirectErrorStream(true);
        // Drops any inherited value, so only the env argument sets the variable.
        builder.environment().remove("TALLERIO_PLUGIN_PATH");
        if(env != null) builder.environment().put("TALLERIO_PLUGIN_PATH", env);
        Process process = builder.start();
        // Watchdog: kills the child after 30 seconds, which ends readLine even if the message
        // never appears.
        CompletableFuture.delayedExecutor(30, TimeUnit.SECONDS).execute(process::destroy);
        StringBuilder out = new StringBuilder();
        try(BufferedReader reader = process.inputReader())
        {
            for(String line; (line = reader.readLine()) != null; )
            {
                out.append(line).append('\n');
                // Stops reading here because the scheduler's non-daemon thread can keep the child
                // alive.
                if(line.contains("how to build your own plugin")) break;
            }
        }
        // A child that already exited keeps its own exit code, which waitFor then returns.
        process.destroy();
        return new Run(out.toString(), process.waitFor());
    }
    
    private static Run boot(String property, String env) throws Exception
    {
        return boot(property, env, "-p", BOOT, "-m", "tallerio.boot");
    }
    
    private static void assertNoopAfterComplete(String out)
    {
        // "Complete." must appear after position 0, and indexOf from that position only returns a
        // larger index if the Noop text comes later.
        int complete = out.indexOf("\"message\": \"Complete.\"");
        assertTrue(complete > 0, out);
        assertTrue(out.indexOf("This is the Noop plugin", complete) > complete, out);
    }
    
    @Test
    void bootsDefaultPluginFolderAndPrintsNoopMessageAfterComplete() throws Exception
    {
        String out = boot(null, null).out();
        assertTrue(out.contains("d8888"), out);
        assertTrue(out.contains("\"message\": \"Tallerio 1.0 starting.\""), out);
        assertNoopAfterComplete(out);
    }
    
    @Test
    void helpPrintsUsageWithoutBooting() throws Exception
    {
        // Uses -jar instead of -p and -m, so the jar's own entry handles -h.
        Run run = boot(null, null, "-jar", BOOT, "-h");
        assertTrue(run.out().contains("-DTALLERIO_PLUGIN_PATH="), run.out());
        assertFalse(run.out().contains("d8888") || run.out().contains("starting."), run.out());
        assertEquals(0, run.code());
    }
    
    @Test
    void missingModulePrintsRootCauseAndExitsWithOne() throws Exception
    {
        Run run = boot(noopOnly.toString(), null);
        assertTrue(run.out().contains(MISSING), run.out());
        assertFalse(run.out().contains("Complete."), run.out());
        assertEquals(1, run.code());
    }
    
    @Test
    void pluginPathPropertyWinsOverEnvironmentUnlessBlank() throws Exception
    {
        assertNoopAfterComplete(boot("plugins", noopOnly.toString()).out());
        // A blank property is ignored, so the environment's noop-only folder is used and the core
        // module is missing.
        assertTrue(boot(" ", noopOnly.toString()).out().contains(MISSING));
    }
}
