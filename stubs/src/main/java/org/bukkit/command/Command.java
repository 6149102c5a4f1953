// Stand-in for the Bukkit server API, not the real server: a command handed to its executor.
package org.bukkit.command;

public abstract class Command {
}
