package fr.welsatec.civcraft.listeners;

import fr.welsatec.civcraft.CivCraftPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;

/**
 * Rafraichit le registre quand un autre plugin est active ou desactive.
 * Skips events about this plugin itself; only other plugins' enable or disable triggers a
 * refresh.
 */
public class PluginLifecycleListener implements Listener {

    private final CivCraftPlugin plugin;

    public PluginLifecycleListener(CivCraftPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPluginEnable(PluginEnableEvent event) {
        if (!event.getPlugin().equals(plugin)) {
            // Deferred to a scheduled task, whereas a disable refreshes at once within the event.
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.moduleRegistry().refresh());
        }
    }

    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        if (!event.getPlugin().equals(plugin)) {
            plugin.moduleRegistry().refresh();
        }
    }
}
