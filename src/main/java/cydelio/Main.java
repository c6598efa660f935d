/*
 * Bukkit entry point that resets the shared startup flags, registers itself as a listener, and
 * hands initialization, commands and pre-login events to the Cydelio classes; when initialization
 * reports failure, the plugin disables itself.
 */
package cydelio;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import cydelio.Cydelio.Data.Values;
import cydelio.Cydelio.Functions.CommandProcessing;
import cydelio.Cydelio.Functions.Events;
import cydelio.Cydelio.Initialize;

/**
 * Plugin entry point; startup work and command handling are handed to the Cydelio classes.
 */
public final class Main extends JavaPlugin implements Listener {
    @Override
    public void onEnable() {
        // Both flags are set before initialization because Initialize clears isInitializing only
        // when startup succeeds.
        Values.isUpdating = false;
        Values.isInitializing = true;
        // The listener is registered before initialization runs, so it is set up even on a startup
        // that then fails.
        getServer().getPluginManager().registerEvents(this, this);
        if (!Initialize.InitializePlugin(this)) {getServer().getPluginManager().disablePlugin(this);}
    }

    @Override
    public void onDisable() {
        // Uses the loaded language values; if the language file never loaded, this logs null.
        Initialize.sendMessageConsole_1("global.onUnload");
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        CommandProcessing.get(sender, command, label, args);
        // Always returns true, so Bukkit never prints the command's usage text, and every reply
        // comes from CommandProcessing.
        return true;
    }

    // 监听事件

    @EventHandler
    public void onPlayerPerLogin(AsyncPlayerPreLoginEvent event) {
        // Bukkit fires this event off the main server thread.
        Events.E_onPlayerPerLogin(event);
    }
}
