package local;

import tallerio.Plugin;
import tallerio.manager.Lifecycle;
import tallerio.manager.Manager;
import tallerio.manager.Scheduler;

/**
 * Plugin that only displays a message on startup.
 * 
 * This is the main class and entry point of the plugin.
 */
public class Main extends Plugin
{
	@Override
	public String summary()
	{
		return "Noop";
	}
	
	@Override
	public String description()
	{
		return "This plugin is a no-op that simply displays a message on startup";
	}
	
	@Override
    public void start()
    {
    	// Only registers a callback here, so the message waits until the RUN phase has completed.
    	Lifecycle.after(Lifecycle.Phase.RUN, this::afterRun);
    }

	/**
	 * Hands printing to the Scheduler with a delay of 1000 instead of printing inline.
	 */
	private void afterRun()
	{
		// this method is invoked after the RUN lifecycle phase
		// this means that all other plugins are loaded.
		Manager.of(Scheduler.class).in(time ->
		{
			System.out.println("==========================================\n" +
							   "This is the Noop plugin, it does nothing except display this message.\n\n" +
							   "If you see this message, it means the Tallerio system is fully loaded and\n" +
							   "operational. Now the behavior of the system depends on what plugins offer.\n\n" + 
							   "Please refer to the official documentation at https://tallerio.io/doc for\n" +
							   "more details on how to build your own plugin.\n" + 
							   "==========================================");
		}, 1000);
	}
}
