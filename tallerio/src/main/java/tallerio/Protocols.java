/*
 * Resolves URL protocols to handlers registered at runtime; Boot installs it as the JVM-wide URL
 * factory, and register and unregister edit the shared map it consults.
 */
package tallerio;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * To enable various URL protocols
 */
public class Protocols implements URLStreamHandlerFactory
{
    private static Map<String, URLStreamHandler> handlers = new ConcurrentHashMap<>();
    
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol)
    {
        // An unregistered protocol yields null, so the JDK falls back to its built-in handlers.
        return handlers.get(protocol);
    }
    
    public static void register(String protocol, URLStreamHandler handler)
    {
        handlers.put(protocol, handler);
    }
    
    public static void unregister(String protocol)
    {
        handlers.remove(protocol);
    }
}
