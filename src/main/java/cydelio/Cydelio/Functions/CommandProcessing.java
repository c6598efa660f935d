/*
 * Handles the /cydelio subcommands. get picks a branch from the first argument, update handles the
 * update modes, and P_CP_cydelio_update_now checks, downloads and swaps addon jars. Each addon's
 * data comes from Values.Addons as a String array: its first item is compared with the fetched
 * version, the second is read as the check URL, the third is opened as the download URL, and the
 * fourth, when "true", kicks all players. Most messages are looked up by node in
 * Values.LanguageValue, have their placeholders filled and are sent line by line. After each
 * update attempt Values.Addons is rebuilt by AddonsProcessing.get, so later lookups see the jars
 * actually present.
 */
package cydelio.Cydelio.Functions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import cydelio.Cydelio.Data.Values;
import cydelio.Cydelio.Initialize;
import cydelio.PublicMethod.CydelioPluginManager;
import cydelio.PublicMethod.Message;
import cydelio.PublicMethod.Methods;

public class CommandProcessing {

    /**
     * /cydelio help | info | reload | update now | the <addon> | when | list | check <addon>
     */
    public static void get(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the empty string is chosen, which falls to the default branch and
        // reports an unknown command.
        switch (args.length == 0 ? "" : args[0]) {
            case "help" -> send(sender, "global.plugin-help");
            case "info" -> {
                for (String line: Values.pInfo) {reply(sender, line);}
                reply(sender, "&e服务器版本 | Server version：&3" + Values.sVersion);
            }
            case "reload" -> {
                // Only operators may reload, and a refusal returns before Values.isInitializing is
                // touched.
                if (!sender.isOp()) {send(sender, "global.noPermission"); return;}
                // Like Main.onEnable: logins are refused until the initialization succeeds.
                Values.isInitializing = true;
                // The plug-in is looked up by Values.pName and initialized again, and the boolean
                // result picks the reloaded or the failed message.
                send(sender, Initialize.InitializePlugin(Bukkit.getPluginManager().getPlugin(Values.pName)) ? "global.reloaded" : "global.fail-reload");
            }
            case "update" -> {
                if (!sender.isOp()) {send(sender, "global.noPermission"); return;}
                // functionIsEnable may return null, which is treated like false.
                Boolean enable = Processing.functionIsEnable("plugin-update");
                if (enable == null || !enable) {send(sender, "global.disableFunction"); return;}
                // A missing second or third argument becomes "" or null, so /cydelio update alone
                // reports an unknown command and a missing addon name becomes unknown-addon.
                update(sender, args.length > 1 ? args[1] : "", args.length > 2 ? args[2] : null);
            }
            default -> send(sender, "global.unknownCommand");
        }
    }

    private static void update(CommandSender sender, String mode, String addon) {
        switch (mode) {
            case "list" -> {
                send(sender, "global.update_list");
                // An empty map gives the header and the no-addons line; otherwise each addon gets
                // one line with its installed version, data[0].
                if (Values.Addons.isEmpty()) {send(sender, "global.dataNoConfig");}
                for (Map.Entry<String, String[]> entry: Values.Addons.entrySet()) {reply(sender, "&e" + entry.getKey() + " &3v" + entry.getValue()[0]);}
            }
            case "check", "the" -> {
                // A missing name and a name absent from Values.Addons both give null; the tests
                // show that an addon.yml without update-server makes no entry.
                String[] data = addon == null ? null : Values.Addons.get(addon);
                if (data == null) {send(sender, "global.unknownAddon");}
                else if (mode.equals("the")) {P_CP_cydelio_update_now(sender, sender.getName(), addon);}
                else {
                    // A failed connection reports "?" as the latest version.
                    try {
                        // Any difference from the installed version counts as an update, not only
                        // a higher one, because read trims the body and equals compares the text.
                        String latest = read(data[1]);
                        send(sender, latest.equals(data[0]) ? "global.update_1" : "global.update_2", addonValues(addon, data[0], latest));
                    } catch (IOException e) {send(sender, "global.update_-5", addonValues(addon, data[0], "?"));}
                }
            }
            case "now" -> {
                // All addons except those in no-update are processed, with the sender's name as
                // the log operator; the finished message follows even when single addons fail.
                P_CP_cydelio_update_now(sender, sender.getName(), null);
                send(sender, "global.update_ALL");
            }
            case "when" -> {
                // Only a String starting with onSpecifiedDate-, or exactly onNewVersion or no, is
                // accepted; anything else, null included, gives the config error.
                Object type = Values.SettingValue.get("functions.plugin-update.auto-update.type");
                if (type instanceof String autoUpdate && autoUpdate.startsWith("onSpecifiedDate-")) {
                    // An invalid date gives -1, and Processing has already sent global.update_-11.
                    long days = Processing.calculateDaysUntilNextDate(autoUpdate.substring("onSpecifiedDate-".length()));
                    // For today's date days is 0, so both the countdown and the on-time message
                    // are sent; the tests show a day already passed counts to the same day next
                    // year.
                    if (days >= 0) {send(sender, "global.update_5", "%days%", String.valueOf(days));}
                    if (days == 0) {send(sender, "global.onTime");}
                } else if ("onNewVersion".equals(type) || "no".equals(type)) {send(sender, "global.update_6", "%type%", String.valueOf(type));}
                else send(sender, "global.errorConfig");
            }
            default -> send(sender, "global.unknownCommand");
        }
    }

    /**
     * 更新附属 | Update addons
     * @param sender 接收消息者 | who is told
     * @param operator 写入更新日志 | written to the update log
     * @param addon 附属名，null 为全部（除 no-update）| addon name, null for all but those in no-update
     */
    public static void P_CP_cydelio_update_now(CommandSender sender, String operator, String addon) {
        try {
            // Each flag accepts a Boolean or the text "true"/"false". Any other value, or a
            // no-update that is not a list, stops the whole run before any addon is touched.
            Boolean check = toBoolean(Values.SettingValue.get("functions.plugin-update.connect.check-update"));
            Boolean download = toBoolean(Values.SettingValue.get("functions.plugin-update.connect.download"));
            if (check == null || download == null || !(Values.SettingValue.get("functions.plugin-update.no-update") instanceof List<?> noUpdate)) {send(sender, "global.typeError"); return;}

            // The names are copied into a list first, so the loop visits the addons known at its
            // start while Values.Addons is replaced after each attempt.
            for (String name: addon == null ? new ArrayList<>(Values.Addons.keySet()) : List.of(addon)) {
                String[] data = Values.Addons.get(name);
                // no-update applies only to a run over all addons, so /cydelio update the NAME
                // also updates an addon listed there.
                if (addon == null && noUpdate.contains(name)) {send(sender, "global.update_3", addonValues(name, data[0], "?")); continue;}

                // 1. 检查版本 | Check the version
                String latest = "?";
                // With check off, latest stays "?" and the addon goes straight to the download
                // step.
                if (check) {
                    // A failed fetch, such as an HTTP 404 from the check server, skips this addon
                    // and moves on to the next.
                    try {latest = read(data[1]);} catch (IOException e) {send(sender, "global.update_-5", addonValues(name, data[0], latest)); continue;}
                    if (latest.equals(data[0])) {send(sender, "global.update_1", addonValues(name, data[0], latest)); continue;}
                }
                // With download off, an update is only reported; installed 1.0 with latest 2.0
                // gives update_2.
                if (!download) {send(sender, "global.update_2", addonValues(name, data[0], latest)); continue;}

                // 2. 下载 | Download
                send(sender, "global.update_4", addonValues(name, data[0], latest));
                // The download goes to a random 16-character name under the data folder, because
                // Files.copy without options fails if the target already exists.
                Path jar = Path.of(Values.pPath + "Data/Cydelio/" + Methods.generateSecureRandomString(16) + ".jar");
                // -6 stays the result when opening or copying the download throws, as for a jar
                // the server does not have.
                int code = -6;
                try {
                    try (InputStream inputStream = new URL(data[2]).openStream()) {Files.copy(inputStream, jar);}
                    // 3. 替换 | Swap the jars
                    Values.isUpdating = true;
                    code = swap(name, data, jar.toString());
                } catch (IOException ignored) {
                } finally {
                    // The finally block resets the flag even on failure, rebuilds the addon map
                    // and removes the temporary file, which after a successful rename is already
                    // gone.
                    Values.isUpdating = false;
                    Values.Addons = AddonsProcessing.get();
                    Files.deleteIfExists(jar);
                }

                // 4. 记录 | Log
                String version = code == 0 && Values.Addons.containsKey(name) ? Values.Addons.get(name)[0] : latest;
                // The code is appended to the node name, so 0 selects global.update_0 and -7
                // selects global.update_-7.
                send(sender, "global.update_" + code, addonValues(name, data[0], version));
                int[] d = Methods.getCurrentDate();
                // %date% is built from getCurrentDate's first six fields as year-month-day
                // hour:minute:second, zero-padded.
                Methods.appendToFile(Values.pPath + "Data/Cydelio/UpdateLog.txt", placeholders(text("global.update_log", addonValues(name, data[0], version)),
                        "%date%", String.format("%d-%02d-%02d %02d:%02d:%02d", d[0], d[1], d[2], d[3], d[4], d[5]),
                        "%operator%", operator,
                        "%result%", text(code == 0 ? "global.update_log_successful" : "global.update_log_failed")));
            }
        } catch (Exception e) {
            // Any other exception ends the whole run: the sender gets a generic error and the
            // console gets the exception text at level 2.
            send(sender, "global.unknownError");
            Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
        }
    }

    /**
     * Swaps the addon's jar for the downloaded one: 0, or an update code from -1 to -10.
     */
    private static int swap(String name, String[] data, String download) {
        // Kicks every online player before the unload, turning & colour codes into §.
        if ("true".equals(data[3])) {for (Player player: Bukkit.getOnlinePlayers()) {player.kickPlayer(text("server.onUpdate").replace("&", "§"));}}

        // Return codes: -7 when the plugin is not loaded, -8 when its jar name is unknown, -9 when
        // the rename fails, -10 when the new jar fails to load or enable; other non-zero codes
        // come from unloadPlugin.
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        if (plugin == null) {return -7;}
        String fileName = Methods.getPluginFileName(plugin);
        if (fileName == null) {return -8;}
        // The tests show that a plugin another one depends on, or a plugin that is not enabled, is
        // refused here with its own code.
        int code = CydelioPluginManager.unloadPlugin(plugin);
        if (code != 0) {return code;}
        // The download is moved over the old jar; HelpersTest shows renameFile returns 1 when the
        // target folder is missing.
        if (Methods.renameFile(download, "plugins/" + fileName) != 0) {return -9;}
        try {
            // By now the old plugin is unloaded and its jar replaced, so a failure here leaves the
            // addon unloaded, and a later attempt gets -7.
            Plugin newPlugin = Bukkit.getPluginManager().loadPlugin(new File("plugins/" + fileName));
            Bukkit.getPluginManager().enablePlugin(newPlugin);
            // enablePlugin can leave the plugin disabled without throwing, as when its onEnable
            // throws, so the state is checked afterwards.
            return newPlugin.isEnabled() ? 0 : -10;
        } catch (Exception e) {
            Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
            return -10;
        }
    }

    private static String read(String url) throws IOException {
        // The body is decoded as UTF-8 and trimmed, so a trailing newline does not break the
        // version comparison.
        try (InputStream inputStream = new URL(url).openStream()) {return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8).trim();}
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean bool) {return bool;}
        // Any other type or text, such as "maybe", gives null, which callers treat as a type
        // error.
        return "true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : null;
    }

    // 语言值：字符串或列表，一行一项 | A language value: a String or a list, a line each

    private static List<String> lines(String node) {
        Object value = Values.LanguageValue.get(node);
        // Each list item becomes one line through String.valueOf; an absent node, or a value of
        // another type, becomes the single line "null".
        if (value instanceof List<?> list) {return list.stream().map(String::valueOf).toList();}
        return List.of(value instanceof String text ? text : "null");
    }

    private static String text(String node, String... values) {
        // Joins the lines with newlines for text used as one string, such as kick messages and log
        // entries.
        return placeholders(String.join("\n", lines(node)), values);
    }

    private static String[] addonValues(String addon, String version, String latest) {
        return new String[] {"%addon%", addon, "%version%", version, "%latest%", latest};
    }

    // values: placeholder and value pairs, such as "%days%", "3"

    private static String placeholders(String text, String... values) {
        // Pairs are applied in order, replacing every occurrence; an odd last value is ignored, so
        // ("%a%", "1", "%b%") replaces only %a%.
        for (int i = 0; i + 1 < values.length; i += 2) {text = text.replace(values[i], values[i + 1]);}
        return text;
    }

    private static void send(CommandSender sender, String node, String... values) {
        // Placeholders are filled line by line, so each item of a list node is sent as its own
        // message.
        for (String line: lines(node)) {reply(sender, placeholders(line, values));}
    }

    private static void reply(CommandSender sender, String text) {
        // Any sender that is not a player, the console included, is answered through the console
        // at level 0.
        if (sender instanceof Player) {Message.sendMessagePlayer(sender, text);} else {Message.sendMessageConsole(Values.pName, text, 0);}
    }
}
