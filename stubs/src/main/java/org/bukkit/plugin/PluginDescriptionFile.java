// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin.yml: name and main are required; version, depend and commands are optional. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final Map<?, ?> commands;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try {
            map = new Yaml().load(new InputStreamReader(stream, StandardCharsets.UTF_8)) instanceof Map<?, ?> m ? m : Map.of();
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(String.valueOf(e));
        }
        if (map.get("name") == null || map.get("main") == null) {throw new InvalidDescriptionException("name or main is not set");}
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        // A missing version becomes the text "null" here, where Bukkit refuses the plugin.yml.
        version = String.valueOf(map.get("version"));
        depend = map.get("depend") instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
        commands = map.get("commands") instanceof Map<?, ?> m ? m : Map.of();
    }

    public String getName() {return name;}

    public String getMain() {return main;}

    public String getVersion() {return version;}

    public List<String> getDepend() {return depend;}

    public Map<?, ?> getCommands() {return commands;}
}
