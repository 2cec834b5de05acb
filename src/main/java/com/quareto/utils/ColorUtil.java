package com.quareto.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;

public class ColorUtil {

    /**
     * Uses '&' as the legacy code marker, matching colorize.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    /**
     * Translate & color codes to Minecraft color format
     */
    public static String colorize(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Deserialize a string (with & color codes) to a Adventure Component
     */
    public static Component component(String text) {
        if (text == null) return Component.empty();
        return LEGACY.deserialize(text);
    }

    /**
     * Strip all color codes from text
     */
    public static String strip(String text) {
        if (text == null) return "";
        // Translates & codes before stripping, so both & and § codes are removed.
        return ChatColor.stripColor(colorize(text));
    }

    /**
     * Support for \n in config strings -> converts to Component newline
     */
    public static Component multilineComponent(String text) {
        if (text == null) return Component.empty();
        // The regex matches a literal backslash followed by n, as written in config files. It does
        // not match a real newline character.
        String[] lines = text.split("\\\\n");
        if (lines.length == 1) return component(text);
        Component result = Component.empty();
        for (int i = 0; i < lines.length; i++) {
            // Each line is deserialized on its own, so a colour code does not carry over onto the
            // next line.
            result = result.append(component(lines[i]));
            if (i < lines.length - 1) result = result.append(Component.newline());
        }
        return result;
    }
}
