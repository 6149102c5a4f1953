// Stand-in for the Bukkit server API, not the real server: the priority a service is registered with.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
