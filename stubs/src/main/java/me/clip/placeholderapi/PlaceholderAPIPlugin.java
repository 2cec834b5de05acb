// Stand-in for PlaceholderAPI (not the real plug-in): its presence as the plug-in "PlaceholderAPI".
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
