// Stand-in for the Bukkit server API, not the real server: something that happened, handed to the
// listeners registered for its HandlerList.
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
