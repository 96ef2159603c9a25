package tallerio.manager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lifecycle phases of the system, and the callbacks that run after them.
 */
public final class Lifecycle
{
    /**
     * The lifecycle phases.
     */
    public enum Phase
    {
        /**
         * All plugins have started and the system runs.
         */
        RUN
    }
    
    private static final Map<Phase, List<Runnable>> callbacks = new ConcurrentHashMap<>();
    
    private Lifecycle() { }
    
    /**
     * Registers a callback that runs once the given phase has completed.
     * 
     * @param phase the phase to wait for
     * @param callback the callback to run after that phase
     */
    public static void after(Phase phase, Runnable callback)
    {
        callbacks.computeIfAbsent(phase, p -> new CopyOnWriteArrayList<>()).add(callback);
    }
    
    /**
     * Completes the RUN phase: runs the callbacks registered after it.
     */
    static void run()
    {
        callbacks.getOrDefault(Phase.RUN, List.of()).forEach(Runnable::run);
    }
}
