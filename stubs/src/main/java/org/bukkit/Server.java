// Stand-in for the Bukkit server API, not the real server: holds the plugin manager, services and
// scheduler, and its main method is the runnable server that loads the jars in plugins/.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(plugins);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Hands a created plug-in its description, its data folder plugins/<name>/ and this server. */
    public <T extends JavaPlugin> T load(T plugin, PluginDescriptionFile description) {
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugins.add(plugin);
        return plugin;
    }

    /** Runs a console line such as "civcraft status Witness" as the command it names. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        jars = jars == null ? new File[0] : jars;
        Arrays.sort(jars);
        List<PluginDescriptionFile> descriptions = new ArrayList<>();
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < jars.length; i++) {
            try (JarFile jar = new JarFile(jars[i])) {
                descriptions.add(new PluginDescriptionFile(jar.getInputStream(jar.getEntry("plugin.yml"))));
            }
            urls[i] = jars[i].toURI().toURL();
        }
        // One loader for every jar, so the plug-ins see each other's classes.
        ClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
        for (PluginDescriptionFile description : descriptions) {
            Object plugin = loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            server.load((JavaPlugin) plugin, description);
        }
        for (JavaPlugin plugin : server.plugins) {
            server.pluginManager.enablePlugin(plugin);
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // End of input stops the server like "stop".
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        // The console has every permission, and its messages are printed without colour codes.
        CommandSender console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                System.out.println(ChatColor.stripColor(message));
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }
        };
        // Main thread: a tick every 50 ms, then the console lines that came in meanwhile.
        for (boolean running = true; running; Thread.sleep(50)) {
            server.scheduler.tick();
            for (String line = lines.poll(); running && line != null; line = lines.poll()) {
                running = !line.trim().equals("stop");
                if (running && !line.isBlank()) {
                    server.dispatch(console, line);
                }
            }
        }
        for (int i = server.plugins.size() - 1; i >= 0; i--) {
            server.pluginManager.disablePlugin(server.plugins.get(i));
        }
    }
}
