package tallerio.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongConsumer;

/**
 * The scheduler runs callbacks later, on its own thread.
 * <p>
 * That thread is not a daemon, so it keeps the system running.
 */
public class Scheduler extends Manager
{
    private final ScheduledExecutorService executor =
        Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "tallerio.manager.Scheduler"));
    
    /**
     * Runs a callback once, after a delay.
     * 
     * @param callback receives the time at which it runs, in milliseconds
     * @param delay the delay in milliseconds
     */
    public void in(LongConsumer callback, long delay)
    {
        executor.schedule(() -> callback.accept(System.currentTimeMillis()), delay, TimeUnit.MILLISECONDS);
    }
}
