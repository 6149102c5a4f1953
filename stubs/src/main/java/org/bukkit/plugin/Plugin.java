// Stand-in for the Bukkit server API, not the real server: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {

    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
