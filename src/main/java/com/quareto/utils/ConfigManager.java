/*
 * Loads a fixed list of YAML files from the plugin's data folder into a map keyed by base name. It
 * serves each file by name, falling back to the main config, and builds colorized messages with
 * `{key}` placeholders. `reloadAll` refreshes the main config and then re-reads every file,
 * replacing the stored entries.
 */
package com.quareto.utils;

import com.quareto.QuareTo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final QuareTo plugin;
    private final Map<String, FileConfiguration> configs = new HashMap<>();

    private static final String[] CONFIG_FILES = {
        "messages", "punishment-messages", "blocked-words", "automod",
        "discord", "gui", "ranks", "stats", "notifications"
    };

    public ConfigManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void loadAll() {
        for (String name : CONFIG_FILES) {
            load(name);
        }
    }

    public void load(String name) {
        File file = new File(plugin.getDataFolder(), name + ".yml");
        // Reloading a name overwrites its previous entry, and Bukkit returns an empty
        // configuration when the file is absent.
        configs.put(name, YamlConfiguration.loadConfiguration(file));
    }

    public FileConfiguration get(String name) {
        // A name that was never loaded, including any call before `loadAll`, gets the plugin's
        // main config instead.
        return configs.getOrDefault(name, plugin.getConfig());
    }

    public FileConfiguration getMessages() { return get("messages"); }
    public FileConfiguration getPunishmentMessages() { return get("punishment-messages"); }
    public FileConfiguration getBlockedWords() { return get("blocked-words"); }
    public FileConfiguration getAutoMod() { return get("automod"); }
    public FileConfiguration getDiscord() { return get("discord"); }
    public FileConfiguration getGui() { return get("gui"); }
    public FileConfiguration getRanks() { return get("ranks"); }
    public FileConfiguration getStats() { return get("stats"); }
    public FileConfiguration getNotifications() { return get("notifications"); }

    public String getMessage(String path) {
        // A missing path becomes a red "Message not found" text naming that path.
        String msg = getMessages().getString(path, "&cMessage not found: " + path);
        return ColorUtil.colorize(msg);
    }

    public String getMessage(String path, Map<String, String> placeholders) {
        String msg = getMessage(path);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Substitution runs after colorizing; for example "Banned {player}" with player=Steve
            // becomes "Banned Steve".
            msg = msg.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return msg;
    }

    public void reloadAll() {
        plugin.reloadConfig();
        loadAll();
    }
}
