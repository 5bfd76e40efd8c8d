// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Enables and disables plug-ins and hands each event to the @EventHandler methods registered for
 * it, in priority order.
 */
public class PluginManager {

    private static final Logger log = Logger.getLogger("Minecraft");

    private final List<Handler> handlers = new ArrayList<Handler>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
    }

    public void callEvent(Event event) {
        List<Handler> called = new ArrayList<Handler>();
        for (Handler h : handlers) {
            if (h.method.getParameterTypes()[0].isInstance(event)) {
                called.add(h);
            }
        }
        called.sort(Comparator.comparing(h -> h.annotation.priority()));
        // Handlers run whether or not the event has been cancelled, since this stub has no
        // ignoreCancelled check, unlike Bukkit.
        for (Handler h : called) {
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                log.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        plugin.setEnabled(true);
    }

    /**
     * Runs the plug-in's onDisable and drops its event handlers.
     */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            // Only the handlers are dropped here, whereas Bukkit also cancels the plug-in's
            // scheduled tasks when it disables it.
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }
}
