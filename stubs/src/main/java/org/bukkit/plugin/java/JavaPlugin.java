// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.plugin.java;

import java.net.URLClassLoader;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private URLClassLoader classLoader;
    private PluginDescriptionFile description;
    private boolean enabled;

    /** Called once by the stand-in's PluginManager after it made the plugin from its jar. */
    public final void init(URLClassLoader classLoader, PluginDescriptionFile description) {
        this.classLoader = classLoader;
        this.description = description;
    }

    @Override
    public final Server getServer() {return Bukkit.getServer();}

    @Override
    public final String getName() {return description.getName();}

    @Override
    public final PluginDescriptionFile getDescription() {return description;}

    @Override
    public final boolean isEnabled() {return enabled;}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {return;}
        this.enabled = enabled;
        if (enabled) {onEnable();} else {onDisable();}
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {return false;}
}
