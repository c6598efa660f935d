// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {return server;}

    public static void setServer(Server server) {Bukkit.server = server;}

    public static PluginManager getPluginManager() {return server.getPluginManager();}

    public static CommandSender getConsoleSender() {return server.getConsoleSender();}

    public static Collection<? extends Player> getOnlinePlayers() {return server.getOnlinePlayers();}
}
