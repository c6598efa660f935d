/*
 * Finds addon plugins by opening each jar in the server's plugins folder and looking for a
 * cydelio/addon.yml entry. When that entry has version, check-server and update-server set, the
 * plugin name is read from the jar's plugin.yml and mapped to the four addon.yml values. Read and
 * parse errors are logged to the console and skip only that jar, so one bad jar does not stop the
 * scan.
 */
package cydelio.Cydelio.Functions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import cydelio.PublicMethod.Message;
import cydelio.Cydelio.Data.Values;

public class AddonsProcessing extends JavaPlugin {
    /**
     * Scans every .jar directly under "plugins" and returns the ones that carry
     * "cydelio/addon.yml". Throws if "plugins" is missing or not a directory, since listFiles
     * then gives null.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static Map<String, String[]> get() {
        Map<String, String[]> pluginData = new HashMap<>();

        File pluginsFolder = new File("plugins");
        for (File pluginFile : Objects.requireNonNull(pluginsFolder.listFiles())) {
            if (pluginFile.isFile() && pluginFile.getName().endsWith(".jar")) {
                try {
                    try (JarFile jarFile = new JarFile(pluginFile)) {
                        Enumeration<JarEntry> entries = jarFile.entries();
                        boolean containsAddonYml = false;

                        // These stay null when addon.yml lacks the key, which the check below
                        // relies on.
                        String version = null;
                        String checkServer = null;
                        String updateServer = null;
                        String kickAll = null;

                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            // Exact entry name match; the loop stops at the first match, so only
                            // that entry is read.
                            if ("cydelio/addon.yml".equals(entry.getName())) {
                                containsAddonYml = true;

                                try (InputStream inputStream = jarFile.getInputStream(entry)) {
                                    YamlConfiguration addonConfig = YamlConfiguration.loadConfiguration(
                                            new InputStreamReader(inputStream, StandardCharsets.UTF_8));

                                    version = addonConfig.getString("version");
                                    checkServer = addonConfig.getString("check-server");
                                    updateServer = addonConfig.getString("update-server");
                                    // kick-all is optional: it is not checked below, so the fourth
                                    // array slot may be null.
                                    kickAll = addonConfig.getString("kick-all");
                                }
                                break;
                            }
                        }

                        // Jars whose addon.yml lacks any of the three required keys are skipped
                        // without a message.
                        if (containsAddonYml && version != null && checkServer != null && updateServer != null) {
                            JarEntry pluginYmlEntry = jarFile.getJarEntry("plugin.yml");
                            // A jar without plugin.yml is skipped silently as well.
                            if (pluginYmlEntry != null) {
                                try (InputStream inputStream = jarFile.getInputStream(pluginYmlEntry)) {
                                    PluginDescriptionFile description = new PluginDescriptionFile(inputStream);
                                    String pluginName = description.getName();

                                    // Keyed by the plugin.yml name, not the file name. Two jars
                                    // declaring the same name overwrite each other, and which one
                                    // wins depends on listFiles order, which is not specified.
                                    pluginData.put(pluginName, new String[] { version, checkServer, updateServer, kickAll });
                                } catch (IOException | InvalidDescriptionException e) {
                                    Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Covers failures to open or read the jar itself; the scan goes on with the
                    // next file.
                    Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
                }
            }
        }
        return pluginData;
    }
}
