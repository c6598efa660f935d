// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads plugin jars, each with a class loader of its own, and enables and disables them. */
public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Plugin> lookupNames = new HashMap<>();
    private final SimpleCommandMap commandMap;

    public PluginManager(SimpleCommandMap commandMap) {this.commandMap = commandMap;}

    public Plugin[] getPlugins() {return plugins.toArray(new Plugin[0]);}

    public Plugin getPlugin(String name) {return lookupNames.get(name);}

    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        PluginDescriptionFile description;
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {throw new InvalidDescriptionException("plugin.yml not found in " + file);}
            description = new PluginDescriptionFile(jar.getInputStream(entry));
        } catch (IOException e) {
            throw new InvalidPluginException(e);
        }
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            // The depend list is not checked here, while Bukkit's loadPlugin throws when a named
            // dependency is not loaded.
            JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class).getConstructor().newInstance();
            plugin.init(loader, description);
            plugins.add(plugin);
            lookupNames.put(plugin.getName(), plugin);
            return plugin;
        } catch (ReflectiveOperationException | IOException | ClassCastException e) {
            throw new InvalidPluginException(e);
        }
    }

    /** Registers the plugin.yml's commands, then calls onEnable; a plugin whose onEnable throws is disabled again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {return;}
        System.out.println("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        for (Object name : plugin.getDescription().getCommands().keySet()) {commandMap.register(new PluginCommand(String.valueOf(name), plugin));}
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException e) {
            System.out.println("Error while enabling " + plugin.getName() + ": " + e);
            // Bukkit only logs an exception from onEnable and leaves the plugin enabled, while
            // this stub runs onDisable and drops its listeners.
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {return;}
        System.out.println("Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (RuntimeException e) {
            System.out.println("Error while disabling " + plugin.getName() + ": " + e);
        }
        HandlerList.unregisterAll(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {HandlerList.register(listener, plugin);}

    public void callEvent(Event event) {HandlerList.call(event);}
}
