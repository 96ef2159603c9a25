package tallerio.manager;

import tallerio.Boot;
import tallerio.Plugin;

/**
 * The core plugin starts the managers and the lifecycle of the system.
 */
public class Core extends Plugin
{
    @Override
    public String summary() { return "Core managers"; }
    
    @Override
    public String description()
    {
        return "This plugin starts the managers and runs the lifecycle phases once all plugins have started.";
    }
    
    @Override
    protected void start()
    {
        Manager.start(new Scheduler());
        // The boot runs the spark after every plugin's start.
        Boot.spark(Lifecycle::run);
    }
}
