// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** The listeners of every plugin; each @EventHandler method is called with the events of its parameter's type. */
public class HandlerList {
    private static final Map<Plugin, List<Listener>> listeners = new LinkedHashMap<>();

    public static void register(Listener listener, Plugin plugin) {listeners.computeIfAbsent(plugin, p -> new ArrayList<>()).add(listener);}

    public static void unregisterAll(Plugin plugin) {listeners.remove(plugin);}

    public static void call(Event event) {
        for (List<Listener> list : new ArrayList<>(listeners.values())) {
            for (Listener listener : list) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            System.out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
                        }
                    }
                }
            }
        }
    }
}
