/*
 * Small shared helpers with no state of their own: random codes, the current date and time as
 * numbers, renaming and appending to files, and reading a plugin's jar file name through
 * reflection. File and reflection failures come back as codes, false or null instead of
 * exceptions, and only the jar-name lookup logs its error.
 */
package cydelio.PublicMethod;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import cydelio.Cydelio.Data.Values;

public class Methods {

    // 生成安全随机字符串 | Generate secure random strings

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Each character is drawn independently from the 36 uppercase letters and digits, so a length
     * of 8 gives 36^8 possible strings; length 0 returns an empty string, and a negative length
     * throws.
     */
    public static String generateSecureRandomString(int length) {
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(secureRandom.nextInt(CHARACTERS.length())));
        }

        return sb.toString();
    }

    // 获取当下时间 | Get the current time

    public static int[] getCurrentDate() {
        // 获取当前日期和时间
        LocalDateTime now = LocalDateTime.now();

        // 分别提取年、月、日、时、分、秒
        int year = now.getYear();
        int month = now.getMonthValue();
        int day = now.getDayOfMonth();
        int hour = now.getHour();
        int minute = now.getMinute();
        int second = now.getSecond();

        // The order is year, month, day, hour, minute, second, in local time; month runs from 1 to
        // 12, so in March index 1 holds 3.
        return new int[] { year, month, day, hour, minute, second };
    }

    // 文件重命名 | Rename files

    public static int renameFile(String fromPath, String toPath) {
        // 返回0 - 成功
        // 返回1 - IOError
        // 返回2 - 原文件不存在

        Path oldFile = Path.of(fromPath);
        Path newFile = Path.of(toPath);

        // An existing file at the target path is replaced; a missing source returns 2 without
        // touching the target.
        if (Files.exists(oldFile)) {
            try {
                Files.move(oldFile, newFile, StandardCopyOption.REPLACE_EXISTING);
                return 0;
            } catch (IOException e) {
                return 1;
            }
        }

        return 2;
    }

    // 获取插件文件名 | Get plugin file name

    public static String getPluginFileName(Plugin plugin) {
        // An instance that is not a JavaPlugin returns null without logging.
        if (plugin instanceof JavaPlugin) {
            try {
                // 使用反射获取类加载器中的URL
                Field field = JavaPlugin.class.getDeclaredField("classLoader");
                field.setAccessible(true);
                URLClassLoader classLoader = (URLClassLoader) field.get(plugin);
                URL url = classLoader.getURLs()[0]; // 假设插件只有一个URL

                // 将URL转换为文件名
                return Paths.get(url.toURI()).getFileName().toString();
            } catch (Exception e) {
                Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
                return null;
            }
        } else {return null;}
    }

    // 将内容追加到指定文件 | Appends content to a specified file

    public static boolean appendToFile(String filePath, String content) {
        // Opens the file in append mode, creating it if it is absent, and adds a line break after
        // the content, so each call ends with a new line.
        try (FileWriter fileWriter = new FileWriter(filePath, true);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            bufferedWriter.write(content);
            bufferedWriter.newLine();
            return true;
        } catch (IOException e) {return false;}
    }
}
