// Stand-in for the Paper API (not the real server): a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public PluginDescriptionFile(String name, String version, String mainClass) {
        this.yaml = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", mainClass));
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    /**
     * Command name to its plugin.yml entry (usage, permission, ...).
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
    }

    /**
     * The children that a permission node of plugin.yml grants along with it.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Boolean> getChildren(String permission) {
        Map<String, Object> permissions = (Map<String, Object>) yaml.getOrDefault("permissions", Map.of());
        Object node = permissions.get(permission);
        if (!(node instanceof Map<?, ?> entry) || !(entry.get("children") instanceof Map<?, ?> children)) return Map.of();
        return (Map<String, Boolean>) children;
    }
}
