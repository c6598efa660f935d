/*
 * Drives /cydelio through a running server process, typing at its console and waiting for its
 * output, while a loopback HTTP server serves addon versions and jars from the served map. Each
 * test gets a fresh folder that holds the packed plug-in. The addon helper installs a 1.0 jar and
 * serves its 2.0 jar, and the reload helper edits Setting.yml and reloads. The tests cover
 * permission refusals, the update-day settings, a full swap with its log entry, an update at
 * start, and the message of each failing step.
 */
package cydelio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** /cydelio at the stand-in's console, with addons whose versions and jars a local HTTP server serves. */
class CommandTest {
    @TempDir Path dir;
    /**
     * Maps request paths to response bodies; tests add or remove entries to serve an addon or to
     * break one.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    private HttpServer http;
    private String url;

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when url is built.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // Paths that are not in the map get 404 with length -1, meaning no body, so the
            // plug-in's URL reads throw.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {exchange.getResponseBody().write(body);}
            exchange.close();
        });
        http.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
        // Every addon checked at /version is told 2.0, and the plug-in trims the trailing newline.
        served.put("/version", "2.0\n".getBytes(StandardCharsets.UTF_8));
        StandIn.server(dir);
    }

    @AfterEach
    void close() {http.stop(0);}

    /** plugins/NAME.jar at version 1.0, checked at /version; its 2.0 is served at /NAME.jar. */
    private void addon(String name, String checkServer, String pluginYml, String newAddonVersion) throws Exception {
        // The %s is filled twice: with 1.0 for the installed jar and with newAddonVersion for the
        // served one.
        String addonYml = "version: %s\ncheck-server: " + url + checkServer + "\nupdate-server: " + url + "/" + name + ".jar\nkick-all: true\n";
        Files.write(dir.resolve("plugins/" + name + ".jar"), StandIn.addon(name, "1.0", pluginYml, addonYml.formatted("1.0")));
        served.put("/" + name + ".jar", StandIn.addon(name, "2.0", pluginYml, addonYml.formatted(newAddonVersion)));
    }

    @Test
    void subcommandsAnswerTheConsoleAndRefusePlayersWhatNeedsAnOperator() throws Exception {
        try (StandIn server = new StandIn(dir)) {
            // With no arguments the console gets the unknown-command hint.
            server.type("cydelio").await("未知命令，输入 /cydelio help | Unknown command, type /cydelio help");
            server.type("cydelio help").await("/cydelio reload - 重载 | Reload");
            server.type("cydelio info").await("Cydelio Manager v1.0 By Cydelio™");
            server.await("Server version：v1_0");
            server.type("cydelio reload").await("重载完成 | Reloaded");
            server.type("login Steve").await("Steve joined the game");
            // "as Steve" runs the command as the joined player, who is not an operator, so both
            // reload and update are refused.
            server.type("as Steve cydelio reload").await("[to Steve] [Cydelio] 你没有权限 | You don't have permission");
            server.type("as Steve cydelio update now").await("[to Steve] [Cydelio] 你没有权限");
        }
    }

    @Test
    void updateWhenAndTheSettingsThatUpdatesRestOn() throws Exception {
        LocalDate today = LocalDate.now();
        // With today's month and day, the plug-in announces the update day at start and counts 0
        // days.
        StandIn.setting(dir, "type: 'no'", "type: onSpecifiedDate-" + today.getMonthValue() + "-" + today.getDayOfMonth());
        try (StandIn server = new StandIn(dir)) {
            server.await("今天是自动更新日 | Today is the automatic update day");
            server.type("cydelio update when").await("距离自动更新还有 0 天");
            server.await("今天是自动更新日");

            LocalDate yesterday = today.minusDays(1);
            reload(server, "type: onSpecifiedDate-.*", "type: onSpecifiedDate-" + yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth());
            // A day that has already passed is counted to the same day next year, so 365 or 366
            // days.
            server.type("cydelio update when").await("还有 " + ChronoUnit.DAYS.between(today, yesterday.plusYears(1)) + " 天");
            // Month 13 is invalid, so the invalid-date message comes instead of a count.
            reload(server, "type: onSpecifiedDate-.*", "type: onSpecifiedDate-13-40");
            server.type("cydelio update when").await("日期无效 | Invalid date");
            reload(server, "type: onSpecifiedDate-.*", "type: onNewVersion");
            server.type("cydelio update when").await("自动更新方式 | Automatic update type：onNewVersion");

            // "maybe" is neither a Boolean nor true/false text, so update now stops with the type
            // error.
            reload(server, "check-update: true", "check-update: maybe");
            server.type("cydelio update now").await("设置的类型错误 | Wrong type in the settings");
            // The first enable: true in the file is turned off, after which update reports the
            // function as disabled.
            reload(server, "enable: true", "enable: false");
            server.type("cydelio update list").await("该功能未启用 | This function is disabled");
        }
    }

    /** Edits Setting.yml, reloads, and returns what the reload printed. */
    private String reload(StandIn server, String from, String to) throws Exception {
        Path file = dir.resolve("plugins/Cydelio/Setting.yml");
        // from is a regular expression applied once, so "type: onSpecifiedDate-.*" replaces only
        // the rest of that line.
        Files.writeString(file, Files.readString(file).replaceFirst(from, to));
        return server.type("cydelio reload").await("重载完成 | Reloaded");
    }

    @Test
    void updateSwapsInTheNewJar() throws Exception {
        addon("Alpha", "/version", "", "2.0");
        // Beta's addon.yml has no update-server, so Beta is not an addon and check reports it as
        // unknown.
        Files.write(dir.resolve("plugins/Beta.jar"), StandIn.addon("Beta", "1.0", "", "version: 1.0\ncheck-server: " + url + "/version\n"));
        // Alpha in no-update is skipped by update now but still updated by update the Alpha.
        StandIn.setting(dir, "no-update: []", "no-update: [Alpha]");
        try (StandIn server = new StandIn(dir)) {
            server.type("cydelio update list").await("Alpha v1.0");
            // Tab completion after "update the" offers the addon names.
            server.type("tab cydelio update the ").await("\nAlpha\n");
            server.type("cydelio update check Alpha").await("Alpha 2.0 is available (installed 1.0)");
            server.type("cydelio update check Beta").await("未知的附属 | Unknown addon");
            server.type("cydelio update now").await("Alpha is in no-update, skipped");
            server.await("附属更新完毕 | Addon update finished");

            server.type("login Steve").await("Steve joined the game");
            // Alpha's kick-all is true, so the online player is kicked before the swap.
            server.type("cydelio update the Alpha").await("Steve was kicked: 服务器正在更新附属");
            // The new jar is enabled while logins are still refused.
            server.await("Alpha 2.0 enabled, login KICK_OTHER 服务器正在更新，请稍后再来");
            server.await("Alpha updated to 2.0");
            server.type("cydelio update list").await("Alpha v2.0");
            server.type("login Steve").await("Steve joined the game");
            // stop returns all the output, and no update list line in it may name Beta.
            assertFalse(server.stop().contains("| Beta v"), "an addon.yml without update-server makes no addon");
        }
        // The log entry names the console as operator and shows the versions before and after.
        assertTrue(Files.readString(dir.resolve("plugins/Cydelio/Data/Cydelio/UpdateLog.txt")).contains(" CONSOLE Alpha 1.0 -> 2.0 成功 | successful"));
        // Only the log remains in the data folder, so the temporary download was removed.
        assertTrue(Files.list(dir.resolve("plugins/Cydelio/Data/Cydelio")).allMatch(file -> file.endsWith("UpdateLog.txt")));
    }

    @Test
    void onNewVersionUpdatesAtStartWhenDownloadIsOn() throws Exception {
        addon("Alpha", "/version", "", "2.0");
        StandIn.setting(dir, "type: 'no'", "type: onNewVersion");
        // With download off, the check at start only reports that a new version is available.
        StandIn.setting(dir, "download: true", "download: false");
        try (StandIn server = new StandIn(dir)) {
            server.await("Alpha 2.0 is available (installed 1.0)");
            // Turning download on and reloading makes the reload itself perform the update.
            assertTrue(reload(server, "download: false", "download: true").contains("Alpha updated to 2.0"));
            server.type("cydelio update list").await("Alpha v2.0");
        }
    }

    @Test
    void aFailedStepStopsTheUpdateWithItsCode() throws Exception {
        addon("Alpha", "/version", "", "2.0");
        // Delta depends on Alpha and has no addon.yml, so its only role is to block Alpha's
        // unload.
        Files.write(dir.resolve("plugins/Delta.jar"), StandIn.addon("Delta", "1.0", "depend: [Alpha]", null));
        // Broken's onEnable throws, so it is loaded but never enabled and cannot be unloaded.
        addon("Broken", "/version", "", "2.0");
        // Gone's addon.yml version 2.0-broken differs from the served 2.0, so after the failed
        // swap leaves the new jar in place, a second check still finds an update.
        addon("Gone", "/version", "", "2.0-broken");
        // The served Gone jar names a main class that does not exist, so it fails to load after
        // the old Gone has been unloaded.
        served.put("/Gone.jar", StandIn.addon("Gone", "2.0", "main: cydelio.Missing", "version: 2.0-broken\ncheck-server: " + url + "/version\nupdate-server: " + url + "/Gone.jar"));
        // Mute's check path is not served, so fetching its version fails.
        addon("Mute", "/nothing", "", "2.0");
        addon("Lost", "/version", "", "2.0");
        // Removing Lost's jar makes its download fail.
        served.remove("/Lost.jar");
        try (StandIn server = new StandIn(dir)) {
            server.await("Error while enabling Broken");
            server.type("cydelio update the Alpha").await("其他插件依赖 Alpha，无法卸载");
            server.type("cydelio update the Broken").await("Broken 未启用，无法卸载");
            server.type("cydelio update the Mute").await("无法连接 Mute 的检查服务器");
            server.type("cydelio update the Lost").await("Lost 下载失败");
            server.type("cydelio update the Gone").await("新版 Gone 加载或启用失败");
            // The old Gone was unloaded: its command and its place among the plugins are gone.
            server.type("gone").await("Unknown command: gone");
            // The second attempt downloads again but stops at the swap, because no Gone plugin is
            // loaded.
            server.type("cydelio update the Gone").await("插件 Gone 未加载 | Plugin Gone is not loaded");
        }
        // A failed swap is logged with the fetched version as the target.
        assertTrue(Files.readString(dir.resolve("plugins/Cydelio/Data/Cydelio/UpdateLog.txt")).contains("Gone 1.0 -> 2.0 失败 | failed"));
    }
}
