/*
 * Holds the plugin's shared static state: fixed plugin identity strings, the loaded setting and
 * language values, two server-state flags, the expected setting and language keys, and the
 * detected addon table. Other classes read and write these fields directly, with no locking.
 * Whatever loads configuration must fill the maps before code such as Events or Processing looks
 * keys up in them.
 */
package cydelio.Cydelio.Data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Values {
    public static String pPath = "plugins/Cydelio/";
    public static String pName = "Cydelio";
    public static String[] pInfo = new String[] {"&eSkilfully管理器 &3v1.0 &eBy Cydelio™",
            "&eCydelio Manager &3v1.0 &eBy Cydelio™"};
    public static String pPrefix;
    public static String sVersion;
    public static Map<String, Object> SettingValue = new HashMap<>();
    public static Map<String, Object> LanguageValue = new HashMap<>();
    /**
     * Boxed and null until assigned. Events unboxes both flags on every pre-login event, so they
     * must be set first or that check throws.
     */
    public static Boolean isUpdating;
    public static Boolean isInitializing;
    /**
     * Arrays.asList gives a fixed-size list: entries can be replaced but not added or removed. The
     * enable path here has the form Processing.functionIsEnable builds from a function name.
     */
    public static List<String> SettingNode = Arrays.asList(
            "language",
            "functions.plugin-update.enable",
            "functions.plugin-update.connect.check-update",
            "functions.plugin-update.connect.download",
            "functions.plugin-update.auto-update.type",
            "functions.plugin-update.no-update");

    public static List<String> LanguageNode = Arrays.asList(
            "global.onUnload",
            "global.errorConfig",
            "global.disableFunction",
            "global.unknownAddon",
            "global.dataNoConfig",
            "global.update_1",
            "global.update_2",
            "global.update_3",
            "global.update_4",
            "global.update_5",
            "global.update_6",
            "global.update_log",
            "global.update_log_successful",
            "global.update_log_failed",
            "global.update_ALL",
            "global.update_0",
            "global.update_-1",
            "global.update_-2",
            "global.update_-3",
            "global.update_-4",
            "global.update_-5",
            "global.update_-6",
            "global.update_-7",
            "global.update_-8",
            "global.update_-9",
            "global.update_-10",
            "global.update_-11",
            "global.update_list",
            "global.unknownError",
            "global.typeError",
            "global.plugin-help",
            "global.noPermission",
            "global.reloaded",
            "global.fail-reload",
            "global.unknownCommand",
            "global.onTime",
            "inGame.prefix",
            "inConsole.onlyPlayer",
            "server.updating",
            "server.onUpdate",
            "server.initializing");
    /**
     * Same shape as AddonsProcessing.get returns: plugin name mapped to {version, check-server,
     * update-server, kick-all}.
     */
    public static Map<String, String[]> Addons = new HashMap<>();
}
