package tallerio.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A manager is a system service that plugins look up by its type.
 */
public abstract class Manager
{
    /**
     * The running managers, by type
     */
    private static final Map<Class<?>, Manager> managers = new ConcurrentHashMap<>();
    
    /**
     * Makes a manager available to {@link #of(Class)}.
     */
    static void start(Manager manager)
    {
        managers.put(manager.getClass(), manager);
    }
    
    /**
     * Get the running manager of the given type.
     * 
     * @param <T> the manager type
     * @param type the manager class
     * @return the running manager, or null if none is running
     */
    public static <T> T of(Class<T> type)
    {
        return type.cast(managers.get(type));
    }
}
