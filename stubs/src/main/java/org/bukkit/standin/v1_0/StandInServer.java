// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
// The server lives in a package whose fourth part names its version, as Cydelio reads it.
package org.bukkit.standin.v1_0;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * A console server: loads every plugins/*.jar of the folder it starts in, enables them in file-name order, then runs
 * the lines typed on standard input. What a sender is sent is printed without its colour codes.
 */
public class StandInServer implements Server {
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager(commandMap);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new Sender("CONSOLE", true);

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {Arrays.sort(jars);} else {jars = new File[0];}
        for (File jar : jars) {
            try {
                server.pluginManager.loadPlugin(jar);
            } catch (Exception e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {server.pluginManager.enablePlugin(plugin);}
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {server.run(line);}
        for (Plugin plugin : server.pluginManager.getPlugins()) {server.pluginManager.disablePlugin(plugin);}
    }

    /** A command line as the console, or: tab LINE, login NAME, as NAME LINE. */
    private void run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "" -> {}
            case "tab" -> System.out.println(String.join(" ", commandMap.tabComplete(console, line.substring(4))));
            case "login" -> {
                // The pre-login event is called on the input thread here, not asynchronously as in
                // Bukkit.
                AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(words[1]);
                pluginManager.callEvent(event);
                if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                    // A login ends after the pre-login event, with no login or join event as a
                    // Bukkit server would call.
                    players.put(words[1], new OnlinePlayer(words[1]));
                    System.out.println(words[1] + " joined the game");
                } else {System.out.println(words[1] + " was refused: " + strip(event.getKickMessage()));}
            }
            case "as" -> {
                Player player = players.get(words[1]);
                if (player == null) {System.out.println(words[1] + " is not online");} else {commandMap.dispatch(player, words[2]);}
            }
            default -> commandMap.dispatch(console, line);
        }
    }

    private static String strip(String text) {return text.replaceAll("§.", "");}

    @Override
    public PluginManager getPluginManager() {return pluginManager;}

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    @Override
    public CommandSender getConsoleSender() {return console;}

    @Override
    public Collection<? extends Player> getOnlinePlayers() {return new ArrayList<>(players.values());}

    /** The console (an operator) or a player (not one). */
    private static class Sender implements CommandSender {
        final String name;
        private final boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {System.out.println((op ? "" : "[to " + name + "] ") + strip(message));}

        @Override
        public String getName() {return name;}

        @Override
        public boolean isOp() {return op;}
    }

    private final class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(String name) {super(name, false);}

        @Override
        public void kickPlayer(String message) {
            // Only drops the player and prints the message, with no kick or quit event as in
            // Bukkit.
            players.remove(name);
            System.out.println(name + " was kicked: " + strip(message));
        }
    }
}
