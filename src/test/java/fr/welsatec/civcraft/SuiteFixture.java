package fr.welsatec.civcraft;

import fr.welsatec.civcraft.api.events.CivCraftModuleStatusChangeEvent;
import fr.welsatec.civcraft.api.events.CivCraftSuiteReloadEvent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server in the test's process, with CivCraftPlugin loaded from its plugin.yml as the
 * start loads it, module plug-ins standing for the suite, and ticks advanced by the test.
 */
public class SuiteFixture {

    public final Server server;
    public final CivCraftPlugin core;
    public final Sender admin = new Sender("civcraft.use", "civcraft.admin");

    public SuiteFixture(Path pluginsFolder) {
        server = new Server(pluginsFolder.toFile());
        core = server.load(new CivCraftPlugin(), new PluginDescriptionFile(CivCraftPlugin.class.getResourceAsStream("/plugin.yml")));
    }

    /** Loads a module plug-in under that name, version 2.0, and enables it. */
    public <T extends JavaPlugin> T module(String name, T plugin) {
        String yml = "name: " + name + "\nversion: '2.0'\nmain: " + plugin.getClass().getName();
        server.load(plugin, new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))));
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    public SuiteFixture start() {
        server.getPluginManager().enablePlugin(core);
        return this;
    }

    /** Runs a console line as the sender and returns what it was sent, without colour codes. */
    public List<String> run(Sender sender, String line) {
        sender.messages.clear();
        server.dispatch(sender, line);
        return sender.messages.stream().map(ChatColor::stripColor).toList();
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    public static class Sender implements CommandSender {

        final List<String> messages = new ArrayList<>();
        private final Set<String> permissions;

        public Sender(String... permissions) {
            this.permissions = Set.of(permissions);
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }
    }

    /** A module with getApi(), reloadPlugin() and isOperational(). */
    public static class Module extends JavaPlugin {

        public final Object api = new Object();
        public int reloads;
        public boolean operational = true;

        public Object getApi() {
            return api;
        }

        public void reloadPlugin() {
            reloads++;
        }

        public boolean isOperational() {
            return operational;
        }
    }

    /** A module whose reloadPlugin() throws. */
    public static class BrokenModule extends JavaPlugin {

        public void reloadPlugin() {
            throw new IllegalStateException("not loaded");
        }
    }

    /** A module with none of the three methods. */
    public static class BareModule extends JavaPlugin {
    }

    /** Another plug-in's listener, recording the suite's events. */
    public static class Recorder implements Listener {

        public final List<Event> events = new ArrayList<>();

        @EventHandler
        public void onStatusChange(CivCraftModuleStatusChangeEvent event) {
            events.add(event);
        }

        @EventHandler
        public void onReload(CivCraftSuiteReloadEvent event) {
            events.add(event);
        }
    }
}
