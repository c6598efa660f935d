/*
 * Unloads a running plugin without a restart by undoing its registrations. It refuses when another
 * plugin hard-depends on the target, then disables it, drops its listeners, and uses reflection on
 * the plugin manager and command map to remove its commands and its entries in the plugin list and
 * name lookup, and finally closes its class loader. Results come back as integer codes, and errors
 * are also logged to the console. The reflected fields commandMap, knownCommands, plugins and
 * lookupNames must exist on the server's implementation classes, or the call ends with -2 or -3.
 */
package cydelio.PublicMethod;

import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

import cydelio.Cydelio.Data.Values;

public class CydelioPluginManager {

    /**
     * 卸载指定插件
     * @param targetPlugin 要卸载的插件实例
     * @return 结果码
     * 返回-1 - targetPlugin == null || targetPlugin.isEnabled() == false
     * 返回-2 - commandMap == null
     * 返回-3 - try-catch of catch
     * 返回-4 - hasDependentPlugins(pluginManager, targetPlugin) == true
     * 返回0 - 成功
     */

    public static int unloadPlugin(Plugin targetPlugin) {
        // A null or already disabled plugin returns -1 before anything is changed.
        if (targetPlugin == null || !targetPlugin.isEnabled()) {
            return -1;
        }

        PluginManager pluginManager = Bukkit.getPluginManager();
        CommandMap commandMap = getCommandMap(pluginManager);

        // Nothing has been changed at this point, so -2 leaves the plugin fully loaded.
        if (commandMap == null) {return -2;}

        // Every later step runs inside this one try, so a failure part-way returns -3 after
        // earlier steps, such as disabling, have already taken effect.
        try {
            // 检查是否有其他插件依赖于此插件
            if (hasDependentPlugins(pluginManager, targetPlugin)) {
                Message.sendMessageConsole(Values.pName, "无法卸载插件 " + targetPlugin.getName() + "，因为有其他插件依赖于它。", 2);
                return -4;
            }

            // 禁用插件
            pluginManager.disablePlugin(targetPlugin);

            // 取消所有事件监听器
            HandlerList.unregisterAll(targetPlugin);

            // 使用反射访问 knownCommands 字段
            Field knownCommandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");
            knownCommandsField.setAccessible(true);
            // The field is declared on SimpleCommandMap, so reading it works only when the command
            // map is that class or a subclass; otherwise get throws and the call returns -3.
            Object knownCommandsObj = knownCommandsField.get(commandMap);
            // Removing by value drops every label mapped to one of the target's PluginCommands,
            // aliases included; commands of other types stay.
            if (knownCommandsObj instanceof Map<?, ?> knownCommands) {

                // 移除插件的所有命令
                knownCommands.values().removeIf(command ->
                        command instanceof PluginCommand pluginCommand && pluginCommand.getPlugin() == targetPlugin
                );
            }

            // 使用反射访问 plugins 字段
            Field pluginsField = pluginManager.getClass().getDeclaredField("plugins");
            pluginsField.setAccessible(true);
            // Reflection returns the manager's own list object, so the removals below change the
            // manager's state directly.
            @SuppressWarnings("unchecked") List<Plugin> plugins = (List<Plugin>) pluginsField.get(pluginManager);
            Field lookupNamesField = pluginManager.getClass().getDeclaredField("lookupNames");
            lookupNamesField.setAccessible(true);

            // 从插件列表和名称查找表中移除
            synchronized (pluginManager) {
                // The plugin list and the name lookup are modified while holding the manager's lock.
                plugins.remove(targetPlugin);
                ((Map<?, ?>) lookupNamesField.get(pluginManager)).values().removeIf(plugin -> plugin == targetPlugin);
            }

            // 关闭类加载器
            ClassLoader classLoader = targetPlugin.getClass().getClassLoader();
            // Only a URLClassLoader is closed; a close failure is logged, and the result is still
            // 0.
            if (classLoader instanceof URLClassLoader urlClassLoader) {
                try {
                    urlClassLoader.close();
                } catch (Exception e) {
                    Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
                }
            }

            // 手动垃圾回收
            System.gc();

            // 0 means every step ran, but it does not confirm the classes were freed, because
            // System.gc is only a request.
            return 0;

        } catch (Exception e) {
            // Any reflection or runtime failure is logged and reported as -3.
            Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
            return -3;
        }
    }

    // 获取 CommandMap

    private static CommandMap getCommandMap(PluginManager pluginManager) {
        try {
            // The field is looked up on the manager's runtime class, so a manager without a
            // commandMap field yields null and a logged error.
            Field commandMapField = pluginManager.getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            return (CommandMap) commandMapField.get(pluginManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Message.sendMessageConsole(Values.pName, String.valueOf(e), 2);
            return null;
        }
    }

    // 检查是否有其他插件依赖于此插件

    private static boolean hasDependentPlugins(PluginManager pluginManager, Plugin targetPlugin) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            // Only hard dependencies from getDepend block unloading; soft dependencies are not
            // checked.
            if (plugin != targetPlugin && plugin.getDescription().getDepend().contains(targetPlugin.getName())) {
                return true;
            }
        }
        return false;
    }
}
