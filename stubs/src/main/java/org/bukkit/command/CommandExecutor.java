// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
