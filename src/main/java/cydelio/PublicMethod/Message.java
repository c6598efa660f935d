/*
 * Formats and sends console and player messages: console lines get a fixed colored frame with the
 * module name and a level tag, and & color codes in the text are turned into § codes before
 * sending.
 */
package cydelio.PublicMethod;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import cydelio.Cydelio.Data.Values;

public class Message {

    /**
     * Levels other than 0 (INFO), 1 (WARN) and 2 (ERROR) are dropped silently; Errors while
     * sending are swallowed, but Exceptions, such as one from a null value, still propagate.
     */
    public static void sendMessageConsole(String module, String value, int level) {
        // 0. | 信息
        // 1. | 警告
        // 2. | 错误
        if (level != 0 && level != 1 && level != 2) {return;}
        try {
            CommandSender sender = Bukkit.getConsoleSender();
            switch (level) {
                // Every & becomes §, so a literal & cannot be shown; for example, &aOK is sent as
                // §aOK, which displays in green.
                case 0 -> sender.sendMessage("§5| §3Cydelio§5 || §e" + module + "§5 ||§a INFO §5|§r " + value.replace("&", "§"));
                case 1 -> sender.sendMessage("§5| §3Cydelio§5 || §e" + module + "§5 ||§e WARN §5|§e " + value.replace("&", "§"));
                case 2 -> sender.sendMessage("§5| §3Cydelio§5 || §e" + module + "§5 ||§c ERROR §5|§c " + value.replace("&", "§"));
            }
        } catch (Error ignored) {}
    }

    // 发送玩家消息 | Send player messages

    public static void sendMessagePlayer(CommandSender sender, String value) {
        // Non-player senders, the console included, get nothing.
        if (!(sender instanceof Player)) {return;}

        // The prefix is prepended as it is: its own & codes are not converted, and a null pPrefix
        // becomes the text null through string concatenation.
        sender.sendMessage(Values.pPrefix + value.replace("&", "§"));
    }
}
