/*
 * Reports server environment facts: an operating-system code from the os.name property, and the
 * version segment of the running server's implementation package.
 */
package cydelio.PublicMethod;

import org.bukkit.Bukkit;

public class GetInfo {

    // 获取服务器操作系统 | Get Server Operating System

    public static int getServerOS() {
        try {
            String osName = System.getProperty("os.name").toLowerCase();
            // The checks run in order and the first match wins: 1 Windows, 2 Unix or Linux, 3
            // macOS, 0 anything else, and -1 only when an Error is thrown.
            if (osName.contains("win")) {return 1;}
            if (osName.contains("nix") || osName.contains("nux")) {return 2;}
            if (osName.contains("mac")) {return 3;}
            return 0;
        } catch (Error e) {
            return -1;
        }
    }

    // 获取服务器版本 | Get server version

    public static String getServerVersion() {
        // Takes the fourth dot-separated part of the server class's package name, so package
        // a.b.c.d gives d; a package with fewer than four parts throws.
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }
}
