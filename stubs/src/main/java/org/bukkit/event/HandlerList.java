// Stand-in for the Bukkit server API, not the real server: one per event class; the plugin manager
// keeps the listeners of each event class under it.
package org.bukkit.event;

public class HandlerList {
}
