// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML document read by SnakeYAML; a path such as "a.b.c" walks the nested maps. */
public class YamlConfiguration {
    private Map<Object, Object> root = new LinkedHashMap<>();

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            System.out.println("Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {config.root = (Map<Object, Object>) map;}
        } catch (RuntimeException e) {
            System.out.println("Cannot load configuration: " + e);
        }
        return config;
    }

    /**
     * A nested map comes back here as a plain Map, where Bukkit gives a ConfigurationSection, and
     * a non-text YAML key such as 5 is not found by "5", though Bukkit keeps keys as text.
     */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {return null;}
            node = map.get(key);
        }
        return node;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean isSet(String path) {return get(path) != null;}

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map<?, ?>)) {node.put(keys[i], new LinkedHashMap<>());}
            node = (Map<Object, Object>) node.get(keys[i]);
        }
        if (value == null) {node.remove(keys[keys.length - 1]);} else {node.put(keys[keys.length - 1], value);}
    }

    public void save(String file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Missing parent folders are not made here, unlike Bukkit's save.
        Files.writeString(Path.of(file), new Yaml(options).dump(root), StandardCharsets.UTF_8);
    }
}
