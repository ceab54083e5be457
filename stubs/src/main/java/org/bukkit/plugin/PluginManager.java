// Stand-in for Paper's org.bukkit.plugin.PluginManager: finds plug-ins by name and hands events to the
// listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
    }

    /**
     * Ignores plugin; Paper refuses a disabled plug-in.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (InvocationTargetException exception) {
                // Thrown to the caller; Paper logs a handler's exception and goes on.
                throw new IllegalStateException("Could not pass event", exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
