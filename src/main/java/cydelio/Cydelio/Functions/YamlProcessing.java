/*
 * Reads, tests and writes single nodes of a YAML file given by path, loading the file from disk
 * afresh on each call. A missing file gives null or false and is never created.
 */
package cydelio.Cydelio.Functions;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

import cydelio.PublicMethod.Message;
import cydelio.Cydelio.Data.Values;

public class YamlProcessing {

    public static Object YamlGetValue(String filePath, String node) {
        File file = new File(filePath);
        if (!file.exists()){
            return null;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        return config.get(node);
    }
    @SuppressWarnings("UnusedReturnValue")
    public static boolean YamlIsSet(String filePath, String node) {
        File file = new File(filePath);
        if (!file.exists()){
            return false;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        return config.isSet(node);
    }
    @SuppressWarnings("UnusedReturnValue")
    public static boolean YamlSet(String filePath, String node, Object value){
        File file = new File(filePath);
        if (!file.exists()){
            return false;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        try {
            config.set(node, value);
            config.save(filePath);
            return true;
        } catch (IOException e) {
            Message.sendMessageConsole(Values.pName, "&c错误 | ERROR =>" + e, 2);
            return false;
        }

    }



}
