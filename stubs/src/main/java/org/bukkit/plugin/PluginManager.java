// Stand-in for the Bukkit server API, not the real server: finds plug-ins by name, enables and
// disables them and hands events to the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<JavaPlugin> plugins;
    private final Map<HandlerList, List<Consumer<Event>>> handlers = new HashMap<>();

    /** The list is the server's own, which grows as plug-ins are loaded. */
    public PluginManager(List<JavaPlugin> plugins) {
        this.plugins = plugins;
    }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getDescription().getName().equals(name)).findFirst().orElse(null);
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(true);
            callEvent(new PluginEnableEvent(plugin));
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            // Unlike Bukkit, which also unregisters a disabled plug-in's listeners, this stub
            // keeps them in handlers, so they go on receiving events.
            callEvent(new PluginDisableEvent(plugin));
        }
    }

    /** Each public @EventHandler method of the listener receives the events of its parameter's class. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                try {
                    HandlerList list = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                    handlers.computeIfAbsent(list, key -> new ArrayList<>()).add(event -> invoke(method, listener, event));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalArgumentException(method + " takes no event with getHandlerList()", exception);
                }
            }
        }
    }

    public void callEvent(Event event) {
        for (Consumer<Event> handler : List.copyOf(handlers.getOrDefault(event.getHandlers(), List.of()))) {
            handler.accept(event);
        }
    }

    private static void invoke(Method method, Listener listener, Event event) {
        try {
            method.invoke(listener, event);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            // A listener's exception reaches the caller of callEvent here and stops the remaining
            // listeners, unlike Bukkit, which logs it and goes on.
            throw new IllegalStateException("Listener " + method + " failed", exception);
        }
    }
}
