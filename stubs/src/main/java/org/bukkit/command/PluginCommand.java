// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
    }

    public Plugin getPlugin() {return owningPlugin;}

    public void setExecutor(CommandExecutor executor) {this.executor = executor;}

    public void setTabCompleter(TabCompleter completer) {this.completer = completer;}

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {return executor.onCommand(sender, this, label, args);}

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // Without a set completer this stub gives an empty list, where Bukkit tries the executor
        // and then online player names.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
