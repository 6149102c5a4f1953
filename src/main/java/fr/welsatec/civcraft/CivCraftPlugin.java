/*
 * Starts the core plugin. It writes the default config and messages files, builds one module
 * registry, and offers it to other plugins through the services manager. It also wires the
 * /civcraft command and a lifecycle listener, and schedules a repeating registry refresh. The
 * registry and message holder are created once in onEnable and reused afterwards, so the accessors
 * return null before enable. reloadPlugin re-reads both files and restarts the timer, so a changed
 * refresh interval takes effect without a server restart.
 */
package fr.welsatec.civcraft;

import fr.welsatec.civcraft.api.CivCraftAPI;
import fr.welsatec.civcraft.api.DefaultCivCraftAPI;
import fr.welsatec.civcraft.commands.CivCraftCommand;
import fr.welsatec.civcraft.listeners.PluginLifecycleListener;
import fr.welsatec.civcraft.managers.ModuleRegistry;
import fr.welsatec.civcraft.utils.MessageUtil;

import java.io.File;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class CivCraftPlugin extends JavaPlugin {

    private ModuleRegistry moduleRegistry;
    private CivCraftAPI api;
    private MessageUtil messages;
    private BukkitTask refreshTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // messages.yml is copied from the jar only when it is absent, so an edited copy on disk is
        // left in place.
        saveResourceIfMissing("messages.yml");

        // The message holder is built before the registry, and the registry is refreshed once
        // before the API wraps it, so the service registered below starts from a refreshed
        // registry.
        messages = new MessageUtil(loadMessages());
        moduleRegistry = new ModuleRegistry(this);
        moduleRegistry.loadDefinitions();
        moduleRegistry.refresh();

        api = new DefaultCivCraftAPI(moduleRegistry);
        // Other plugins obtain this instance by looking up CivCraftAPI.class in the services
        // manager; it is removed again in onDisable.
        getServer().getServicesManager().register(CivCraftAPI.class, api, this, ServicePriority.Normal);

        // registerCommand returns without error when plugin.yml declares no "civcraft" command, so
        // the plugin still enables.
        registerCommand();
        getServer().getPluginManager().registerEvents(new PluginLifecycleListener(this), this);
        // The timer is started last and its first run waits a full interval, since the registry
        // was just refreshed above.
        startRefreshTask();

        getLogger().info("CivCraft core enabled with " + moduleRegistry.getModules().size() + " tracked modules.");
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that stopped before the timer was scheduled.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        getServer().getServicesManager().unregister(CivCraftAPI.class, api);
    }

    /**
     * Reuses the same MessageUtil and ModuleRegistry instances, so the command executor and the
     * registered API keep working without re-registration.
     */
    public void reloadPlugin() {
        reloadConfig();
        messages.setMessages(loadMessages());
        moduleRegistry.loadDefinitions();
        moduleRegistry.refresh();
        startRefreshTask();
    }

    public CivCraftAPI getApi() {
        return api;
    }

    public ModuleRegistry moduleRegistry() {
        return moduleRegistry;
    }

    public MessageUtil messages() {
        return messages;
    }

    private void registerCommand() {
        PluginCommand command = getCommand("civcraft");
        if (command == null) {
            return;
        }
        CivCraftCommand executor = new CivCraftCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    private void startRefreshTask() {
        // Cancels the previous timer so that repeated reloads never leave two refresh tasks
        // running.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // Uses suite.refresh_interval_seconds (default 30) with a floor of 5 seconds, at 20 ticks
        // per second: a configured value of 2 becomes 5, which is 100 ticks; 30 gives 600 ticks.
        long seconds = Math.max(5L, getConfig().getLong("suite.refresh_interval_seconds", 30L));
        refreshTask = getServer().getScheduler().runTaskTimer(
                this,
                () -> moduleRegistry.refresh(),
                20L * seconds,
                20L * seconds
        );
    }

    private FileConfiguration loadMessages() {
        // YamlConfiguration.loadConfiguration returns an empty configuration when the file cannot
        // be read, so message lookups then find no entries rather than throwing here.
        return YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
    }

    private void saveResourceIfMissing(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            saveResource(name, false);
        }
    }
}
