/*
 * Starts the packed plug-in in a fresh server folder and checks three things: what start-up
 * creates and prints, how a failed initialization disables the plug-in, and that a failed reload
 * keeps logins refused.
 */
package cydelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, as the stand-in server loads and enables the plug-in. */
class StartTest {
    @TempDir Path dir;

    @Test
    void startPreparesTheFolderAndServesTheConsole() throws Exception {
        StandIn.server(dir);
        try (StandIn server = new StandIn(dir)) {
            server.await("当前语言 | Current Language：Chinese");
            // Tab completion after cydelio lists the four subcommands.
            server.type("tab cydelio ").await("help info reload update");
            server.type("cydelio update list").await("暂无附属 | No addons");
            server.type("login Steve").await("Steve joined the game");
            String output = server.stop();
            assertTrue(output.contains("插件已卸载 | Plugin unloaded"), output);
            // A normal start and stop must never print the initialization failure.
            assertFalse(output.contains("初始化失败"), output);
        }
        for (String file : new String[] {"Setting.yml", "Languages/Chinese.yml", "Data/Cydelio/UpdateLog.txt"}) {
            assertTrue(Files.isRegularFile(dir.resolve("plugins/Cydelio/" + file)), file);
        }

        // Any missing language file is made from the Chinese one.
        StandIn.setting(dir, "language: Chinese", "language: English");
        try (StandIn server = new StandIn(dir)) {
            server.await("当前语言 | Current Language：English");
            server.stop();
        }
        // The English file must have exactly the text of the bundled Chinese file.
        assertEquals(Files.readString(Path.of("src/main/resources/files/Chinese.yml")), Files.readString(dir.resolve("plugins/Cydelio/Languages/English.yml")));
    }

    @Test
    void aFailingStepGivesItsErrorCodesAndDisablesThePlugin() throws Exception {
        StandIn.server(dir);
        // A plain file at the plug-in's folder path makes each step that needs that folder fail.
        Files.writeString(dir.resolve("plugins/Cydelio"), "a file where the folder belongs");
        try (StandIn server = new StandIn(dir)) {
            // Each failing step adds its own code, in the order they were printed.
            server.await("初始化失败，错误码 | Initialization failed, error code：1、5、2、7、3");
            server.await("Disabling Cydelio");
            // Disabled, it no longer refuses logins.
            server.type("login Steve").await("Steve joined the game");
        }
    }

    @Test
    void loginsAreRefusedWhileInitialising() throws Exception {
        StandIn.server(dir);
        try (StandIn server = new StandIn(dir)) {
            server.type("login Steve").await("Steve joined the game");
            Path data = dir.resolve("plugins/Cydelio/Data/Cydelio");
            Files.delete(data.resolve("UpdateLog.txt"));
            Files.delete(data);
            // A file in place of the data folder makes the update-log step fail on reload with
            // code 7.
            Files.writeString(data, "the update log can't be made below a file");
            server.type("cydelio reload").await("error code：7");
            server.await("重载失败 | Reload failed");
            // After the failed reload Values.isInitializing stays set, so new logins are refused.
            server.type("login Alex").await("Alex was refused: 服务器正在初始化，请稍后再来 | The server is initialising, please come back later");
        }
    }
}
