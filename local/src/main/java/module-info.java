/**
 * Packages the startup-message plugin and registers it as a Plugin service.
 */
module noop
{
	requires tallerio.boot;
	requires tallerio.core;
	
	// ServiceLoader lookups for tallerio.Plugin find Main through this declaration.
	provides tallerio.Plugin with local.Main;
}
