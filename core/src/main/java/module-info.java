/**
 * The core managers of the framework and the lifecycle that plugins hook into.
 */
module tallerio.core
{
    requires tallerio.boot;
    exports tallerio.manager;
    
    // Starts the managers and hands the lifecycle to the boot.
    provides tallerio.Plugin with tallerio.manager.Core;
}
