/*
 * Brings the plugin to a ready state at startup: creates its folders and default files, loads
 * setting and language values into the shared Values maps, registers the cydelio command's
 * executor and tab completer, and may start an automatic addon update. A failed step adds a
 * numeric code instead of stopping, so later steps still run and success is judged only at the
 * end. Settings must be loaded before the language and update choices are read, and the language
 * values must be loaded before sendMessageConsole_1 and the prefix give real text.
 */
package cydelio.Cydelio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

import cydelio.PublicMethod.GetInfo;
import cydelio.PublicMethod.Message;
import cydelio.Cydelio.Data.Values;
import cydelio.Cydelio.Functions.AddonsProcessing;
import cydelio.Cydelio.Functions.CommandProcessing;
import cydelio.Cydelio.Functions.DataProcessing;
import cydelio.Cydelio.Functions.Processing;
import cydelio.Cydelio.Functions.YamlProcessing;

public class Initialize {

    /**
     * 初始化插件
     * @param plugin 插件
     * @return 完成结果
     */

    public static boolean InitializePlugin(Plugin plugin) {
        // 声明
        List<Integer> errorCode = new ArrayList<>();

        // files
        File languagesDir = new File(Values.pPath + "Languages");
        File dataDir = new File(Values.pPath + "Data/Cydelio");
        File fileSetting = new File(Values.pPath + "Setting.yml");
        File fileUpdateLog = new File(Values.pPath + "Data/Cydelio/UpdateLog.txt");

        // sVersion
        Values.sVersion = GetInfo.getServerVersion();

        // A failed step adds its own code (1 languages folder, 5 data folder, 2 settings copy, 6
        // or 7 update log) and startup continues, so one run can report several codes.
        if (!languagesDir.exists()) {if (!languagesDir.mkdirs()) {errorCode.add(1);}}
        if (!dataDir.exists()) {if (!dataDir.mkdirs()) {errorCode.add(5);}}
        // The default settings are copied only when the file is missing, so an existing, edited
        // file is never overwritten.
        if (!fileSetting.exists()) {if (!DataProcessing.CopyFileFromJar("/files/Setting.yml", fileSetting)) {errorCode.add(2);}}
        if (!fileUpdateLog.exists()) {try {if (!fileUpdateLog.createNewFile()) {errorCode.add(6);}} catch (IOException e) {errorCode.add(7);}}

        // 加载设置文件 | Load settings file
        for (String node: Values.SettingNode) {Values.SettingValue.put(node, YamlProcessing.YamlGetValue(Values.pPath + "Setting.yml" , node));}

        // 获取当前语言 | Lang
        Object languageSetting = Values.SettingValue.get("language");
        // Non-string values are turned into text, and a missing node falls back to Chinese below;
        // for example, language: English makes the lookup use Languages/English.yml.
        String language = languageSetting == null ? null : String.valueOf(languageSetting);
        if (language == null) {language = "Chinese";}

        // 发送语言信息 | Send language information
        Message.sendMessageConsole(Values.pName, "当前语言 | Current Language：" + language, 0);

        // new language file
        String languageFilePath = Values.pPath + "Languages/" + language + ".yml";
        File languageFile = new File(languageFilePath);
        // A missing language file is created from the bundled Chinese.yml whatever language was
        // chosen, so a new English.yml starts out with the Chinese content under that name.
        if (!languageFile.exists()) {if (!DataProcessing.CopyFileFromJar("/files/Chinese.yml", languageFile)) {errorCode.add(3);}}

        // 加载语言文件 | Load language file
        for (String node: Values.LanguageNode) {Values.LanguageValue.put(node, YamlProcessing.YamlGetValue(languageFilePath, node));}

        // pPrefix
        if (Values.LanguageValue.get("inGame.prefix") instanceof String prefix) {
            // Only a string prefix is kept; any other value leaves pPrefix null for
            // Message.sendMessagePlayer.
            Values.pPrefix = prefix;
        } else Values.pPrefix = null;

        // get addons
        Values.Addons = AddonsProcessing.get();

        // 注册命令 | Register Commands
        PluginCommand C_cydelio = Bukkit.getServer().getPluginCommand("cydelio");
        // Code 4 is added when the server has no command named cydelio, and then neither the
        // executor nor the completer is set.
        if (C_cydelio == null) {errorCode.add(4);} else {
            C_cydelio.setExecutor(plugin);
            // Suggestions depend only on the argument position and the earlier words, not on the
            // partial word being typed; for example, /cydelio update the <tab> gives args of
            // length 3 and lists the addon names, while /cydelio info x lists nothing.
            C_cydelio.setTabCompleter((commandSender, command, alias, args) ->
                    switch (args.length) {
                        case 1 -> Arrays.asList("help", "info", "reload", "update");
                        case 2 -> switch (args[0]) {
                            case "update" -> Arrays.asList("now", "the", "when", "list", "check");
                            default -> List.of();
                        };
                        case 3 -> switch (args[0]) {
                            case "update" -> switch (args[1]) {
                                // Values.Addons is read at each tab press, so the suggestions
                                // follow the map assigned above.
                                case "the", "check" -> new ArrayList<>(Values.Addons.keySet());
                                default -> List.of();
                            };
                            default -> List.of();
                        };
                        default -> List.of();
                    });
        }

        // + function 'plugin-update' | + 功能：插件更新
        Boolean enable = Processing.functionIsEnable("plugin-update");
        // A null result is treated like false, so the update step is skipped.
        if (enable != null && enable) {

            Object auto_update = Values.SettingValue.get("functions.plugin-update.auto-update.type");
            if (auto_update instanceof String autoUpdate) {
                // Accepted values are onSpecifiedDate-<date>, onNewVersion or no; any other
                // string, or a non-string value, logs global.errorConfig and skips the update.
                if (autoUpdate.startsWith("onSpecifiedDate-")) {onSpecifiedDate(autoUpdate);}
                else if (autoUpdate.equals("onNewVersion")) {updateAllAddons();}
                else if (!autoUpdate.equals("no")) {sendMessageConsole_1("global.errorConfig");}
            } else sendMessageConsole_1("global.errorConfig");
        }

        if (errorCode.isEmpty()) {
            // isInitializing is cleared only on success; on failure it stays true, as
            // Main.onEnable set it.
            Values.isInitializing = false;
            return true;
        } else {
            StringBuilder value = new StringBuilder("&c初始化失败，错误码 | Initialization failed, error code：&e");
            // Codes are listed in the order the steps failed, each followed by a colored
            // separator, and the line is logged at error level 2.
            for (int code: errorCode) {value.append(code).append("&3、&e");}
            Message.sendMessageConsole(Values.pName, value.substring(0, value.length() - 3), 2);

            return false;
        }
    }

    private static void onSpecifiedDate(String value) {
        // Strips the prefix, so for onSpecifiedDate-X the part X is passed unchanged to
        // Processing.
        String datePart = value.substring("onSpecifiedDate-".length());

        // 检测更新日期 | Check update date
        if (Processing.calculateDaysUntilNextDate(datePart) == 0) {
            // The message and the update run only when Processing.calculateDaysUntilNextDate
            // returns exactly 0; any other value skips both.
            sendMessageConsole_1("global.onTime");
            updateAllAddons();
        }
    }

    private static void updateAllAddons() {
        // Every addon but those in no-update is updated to its newest version: at every startup
        // with onNewVersion, on the day with onSpecifiedDate.
        CommandProcessing.P_CP_cydelio_update_now(Bukkit.getConsoleSender(), "ServerAutoUpdate", null);

        sendMessageConsole_1("global.update_ALL");
    }

    // + sendMessageConsole_1 | + 发送控制台信息_1

    public static void sendMessageConsole_1(String node) {
        // Reads from the loaded language values, so until the language file has been loaded every
        // node logs the word null.
        Object value = Values.LanguageValue.get(node);

        // Accepts a single string, a String array or a YAML list, logging each item as its own
        // INFO line with & codes turned into §; a missing node or any other type logs null.
        if (value instanceof String text) {Message.sendMessageConsole(Values.pName, text.replace("&", "§"), 0);}
        else if (value instanceof String[] array) {for (String s: array) {Message.sendMessageConsole(Values.pName, s.replace("&", "§"), 0);}}
        else if (value instanceof List<?> list) {for (Object o: list) {Message.sendMessageConsole(Values.pName, String.valueOf(o).replace("&", "§"), 0);}}
        else {Message.sendMessageConsole(Values.pName, "null", 0);}
    }
}
