// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);

    CommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();
}
