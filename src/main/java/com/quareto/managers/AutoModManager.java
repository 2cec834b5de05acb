/*
 * Screens chat messages against word lists and rate rules, and turns blocked messages into
 * escalating punishments. check() runs the enabled filters in a fixed order (severe words, custom
 * words, advertising, duplicate spam, flood and caps) and returns on the first hit. The spam and
 * flood stages also update per-player history kept in three maps, which clearPlayerData() empties.
 * handleViolation() logs the hit and reads the player's violation count for that type from the
 * database. For language and advertising hits, it then picks an action from a numbered escalation
 * section in config. Word lists are cached from config by loadWordLists() and must be reloaded for
 * edits to take effect.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.models.Warning;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.PunishmentIdGenerator;
import com.quareto.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class AutoModManager {

    public enum ViolationType {
        SEVERE_LANGUAGE, ADVERTISING, SPAM, FLOOD, CAPS, CUSTOM
    }

    /**
     * A result with blocked false always carries a null type and reason, so callers must test
     * blocked() before reading the other two.
     */
    public record AutoModResult(boolean blocked, ViolationType type, String reason) {
    }

    private final QuareTo plugin;

    /**
     * Entries are lower-cased at load so they can be matched against lower-cased or normalized
     * text.
     */
    private List<String> severeWords = new ArrayList<>();
    private List<String> advertisingPatterns = new ArrayList<>();
    private List<String> customWords = new ArrayList<>();

    /**
     * Flood history: send times in milliseconds within the current window, kept per player.
     */
    private final Map<UUID, List<Long>> recentMessageTimes = new HashMap<>();
    private final Map<UUID, String> lastMessages = new HashMap<>();
    /**
     * Number of repeats of the entry in lastMessages seen in a row, reset to 0 on a different
     * message or when spam is flagged.
     */
    private final Map<UUID, Integer> duplicateCount = new HashMap<>();

    /**
     * Maps digits and symbols to the letters they resemble, so after lower-casing "h3ll0" reads as
     * "hello"; v is folded into u.
     */
    private static final Map<Character, Character> LEET_MAP = new HashMap<>();

    static {
        LEET_MAP.put('@', 'a');
        LEET_MAP.put('4', 'a');
        LEET_MAP.put('8', 'b');
        LEET_MAP.put('(', 'c');
        LEET_MAP.put('3', 'e');
        LEET_MAP.put('6', 'g');
        LEET_MAP.put('#', 'h');
        LEET_MAP.put('1', 'i');
        LEET_MAP.put('!', 'i');
        LEET_MAP.put('0', 'o');
        LEET_MAP.put('5', 's');
        LEET_MAP.put('$', 's');
        LEET_MAP.put('+', 't');
        LEET_MAP.put('7', 't');
        LEET_MAP.put('v', 'u');
        LEET_MAP.put('%', 'x');
        LEET_MAP.put('2', 'z');
    }

    public AutoModManager(QuareTo plugin) {
        this.plugin = plugin;
        loadWordLists();
    }

    /**
     * Clears before filling so a reload replaces the lists instead of adding to them. A missing
     * list key leaves that list empty, and each entry is stored through toString() in lower case.
     */
    public void loadWordLists() {
        severeWords.clear();
        advertisingPatterns.clear();
        customWords.clear();

        List<?> severe = plugin.getConfigManager().getBlockedWords().getList("severe-language.words");
        if (severe != null) {
            for (Object o : severe) {
                severeWords.add(o.toString().toLowerCase());
            }
        }

        List<?> adv = plugin.getConfigManager().getBlockedWords().getList("advertising.patterns");
        if (adv != null) {
            for (Object o : adv) {
                advertisingPatterns.add(o.toString().toLowerCase());
            }
        }

        List<?> custom = plugin.getConfigManager().getBlockedWords().getList("custom.words");
        if (custom != null) {
            for (Object o : custom) {
                customWords.add(o.toString().toLowerCase());
            }
        }
    }

    public AutoModResult check(Player player, String message) {
        if (!plugin.getConfig().getBoolean("automod.enabled", true)) {
            return new AutoModResult(false, null, null);
        }

        // Bypass skips every check, so the player's spam and flood history is never updated
        // either.
        if (player.hasPermission("quareto.bypass")) {
            return new AutoModResult(false, null, null);
        }

        String normalized = normalize(message);

        if (plugin.getConfigManager().getBlockedWords().getBoolean("severe-language.enabled", true)) {
            for (String word : severeWords) {
                if (normalized.contains(word)) {
                    return new AutoModResult(true, ViolationType.SEVERE_LANGUAGE, "Inappropriate language");
                }
            }
        }

        if (plugin.getConfigManager().getBlockedWords().getBoolean("custom.enabled", true)) {
            for (String word : customWords) {
                if (normalized.contains(word)) {
                    // Custom-word hits are reported as SEVERE_LANGUAGE, so they share that type's
                    // escalation path and violation count.
                    return new AutoModResult(true, ViolationType.SEVERE_LANGUAGE, "Inappropriate language");
                }
            }
        }

        if (plugin.getConfigManager().getBlockedWords().getBoolean("advertising.enabled", true)) {
            // Advertising patterns are matched against the lower-cased original, not the
            // normalized text, so dots and spaces in addresses are kept.
            String lowerMsg = message.toLowerCase();
            for (String pattern : advertisingPatterns) {
                if (lowerMsg.contains(pattern)) {
                    return new AutoModResult(true, ViolationType.ADVERTISING, "Advertising");
                }
            }
        }

        if (plugin.getConfigManager().getAutoMod().getBoolean("spam.enabled", true)) {
            String lastMsg = lastMessages.get(player.getUniqueId());
            int maxDup = plugin.getConfigManager().getAutoMod().getInt("spam.max-duplicate", 3);
            // With max-duplicate 3, the first message is only stored, and the next two identical
            // ones raise the count to 1 and 2. The fourth raises it to 3 and is blocked, and case
            // is ignored when comparing.
            if (message.equalsIgnoreCase(lastMsg)) {
                int count = duplicateCount.getOrDefault(player.getUniqueId(), 0) + 1;
                duplicateCount.put(player.getUniqueId(), count);
                if (count >= maxDup) {
                    duplicateCount.put(player.getUniqueId(), 0);
                    return new AutoModResult(true, ViolationType.SPAM, "Message spam");
                }
            } else {
                duplicateCount.put(player.getUniqueId(), 0);
            }
            lastMessages.put(player.getUniqueId(), message);
        }

        if (plugin.getConfigManager().getAutoMod().getBoolean("flood.enabled", true)) {
            int maxMessages = plugin.getConfigManager().getAutoMod().getInt("flood.max-messages", 5);
            // The window is configured in seconds, so 3 gives 3000 ms.
            long timeWindow = plugin.getConfigManager().getAutoMod().getLong("flood.time-window", 3) * 1000;
            long now = System.currentTimeMillis();
            List<Long> times = recentMessageTimes.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>());
            times.removeIf(t -> now - t > timeWindow);
            times.add(now);
            // The new message counts toward the limit, so with the defaults the fifth message
            // inside 3 seconds is blocked. The history is then emptied, so the next message starts
            // a fresh window.
            if (times.size() >= maxMessages) {
                times.clear();
                return new AutoModResult(true, ViolationType.FLOOD, "Message flood");
            }
        }

        if (plugin.getConfigManager().getAutoMod().getBoolean("caps.enabled", true)) {
            int minLength = plugin.getConfigManager().getAutoMod().getInt("caps.min-length", 6);
            int maxPct = plugin.getConfigManager().getAutoMod().getInt("caps.max-percentage", 70);
            if (message.length() >= minLength) {
                long upperCount = message.chars().filter(Character::isUpperCase).count();
                long letterCount = message.chars().filter(Character::isLetter).count();
                // Integer percentage of letters that are upper case: "HELLO there" has 5 of 10
                // letters upper, giving 50, which is under the default 70. Messages with no
                // letters are never flagged.
                if (letterCount > 0 && (upperCount * 100 / letterCount) >= maxPct) {
                    return new AutoModResult(true, ViolationType.CAPS, "Excessive caps");
                }
            }
        }

        return new AutoModResult(false, null, null);
    }

    public void handleViolation(Player player, AutoModResult result, String originalMessage) {
        if (!result.blocked()) return;

        String logAction = "DETECTED";
        plugin.getDatabaseManager().saveAutoModAction(player.getUniqueId(), player.getName(),
                result.type().name(), originalMessage, logAction);

        int count = plugin.getDatabaseManager().getAutoModViolationCount(player.getUniqueId(), result.type().name());

        // Spam, flood and caps hits have no escalation section, so they only get a notice and a
        // staff alert.
        String sectionPath = switch (result.type()) {
            case SEVERE_LANGUAGE, CUSTOM -> "severe-language-escalation";
            case ADVERTISING -> "advertising-escalation";
            default -> null;
        };

        if (sectionPath == null) {
            player.sendMessage(ColorUtil.colorize("&cYour message was blocked by AutoMod: &f" + result.reason()));
            notifyStaff(player, result.type().name());
            return;
        }

        ConfigurationSection escalation = plugin.getConfigManager().getAutoMod().getConfigurationSection(sectionPath);
        // Without the section the player is told, but staff are not alerted and nothing is logged
        // beyond DETECTED.
        if (escalation == null) {
            player.sendMessage(ColorUtil.colorize("&cYour message was blocked by AutoMod."));
            return;
        }

        // The level is the violation count capped at the highest numeric key, so with keys 1 to 3
        // a count of 5 uses level 3. If the chosen key is missing, for example a count of 2 with
        // keys 1 and 3, the highest level is used instead.
        int level = Math.min(count, getMaxLevel(escalation));
        String levelKey = String.valueOf(level);
        if (!escalation.contains(levelKey)) {
            levelKey = String.valueOf(getMaxLevel(escalation));
        }

        // Missing entries default to a warning, the detection's own reason and the duration text
        // "10m".
        String action = escalation.getString(levelKey + ".action", "warn");
        String reason = escalation.getString(levelKey + ".reason", result.reason());
        String durationStr = escalation.getString(levelKey + ".duration", "10m");

        player.sendMessage(ColorUtil.colorize("&cYour message was blocked by AutoMod: &f" + reason));
        notifyStaff(player, result.type().name());

        // AutoMod acts as a staff member with the nil UUID
        UUID autoModUUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
        String autoModName = "AutoMod";
        Punishment.Source source = Punishment.Source.AUTOMOD;

        // An action other than warn, mute or ban issues nothing, but it is still logged and
        // announced below under its own name.
        switch (action.toLowerCase()) {
            case "warn" -> {
                Warning w = new Warning(
                        PunishmentIdGenerator.generateWarn(),
                        player.getUniqueId(), player.getName(), autoModUUID, autoModName,
                        reason, System.currentTimeMillis(), source);
                plugin.getDatabaseManager().saveWarning(w);
                if (plugin.getDiscordBot() != null) {
                    plugin.getDiscordBot().logWarn(w);
                }
            }
            case "mute" -> {
                long duration = TimeUtil.parseDuration(durationStr);
                Punishment mute = new Punishment(
                        PunishmentIdGenerator.generateMute(),
                        player.getUniqueId(), player.getName(),
                        autoModUUID, autoModName,
                        Punishment.Type.MUTE, reason, duration, System.currentTimeMillis(), source);
                plugin.getDatabaseManager().savePunishment(mute);
                if (plugin.getDiscordBot() != null) {
                    plugin.getDiscordBot().logPunishment(mute);
                }
                if (player.isOnline()) {
                    player.sendMessage(ColorUtil.colorize("&cYou have been muted by AutoMod for: &f" + reason));
                }
            }
            case "ban" -> {
                long duration = TimeUtil.parseDuration(durationStr);
                Punishment ban = new Punishment(
                        PunishmentIdGenerator.generateBan(),
                        player.getUniqueId(), player.getName(),
                        autoModUUID, autoModName,
                        Punishment.Type.BAN, reason, duration, System.currentTimeMillis(), source);
                plugin.getDatabaseManager().savePunishment(ban);
                if (plugin.getDiscordBot() != null) {
                    plugin.getDiscordBot().logPunishment(ban);
                }
                // The kick runs as a scheduled main-thread task, and the online check sits inside
                // it because the player may have left by the time it runs.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    if (player.isOnline()) {
                        player.kick(LegacyComponentSerializer.legacyAmpersand()
                                .deserialize("\n&c&lAUTOMOD BAN\n&7Reason: &f" + reason));
                    }
                });
            }
        }

        // A second log row records the action taken and the final reason, next to the DETECTED row
        // written first.
        plugin.getDatabaseManager().saveAutoModAction(player.getUniqueId(), player.getName(),
                result.type().name(), originalMessage, action.toUpperCase() + ": " + reason);

        // Staff get this line with the action in addition to the notifyStaff alert sent above.
        String notifyMsg = ColorUtil.colorize("&8[&cAUTOMOD&8] &f" + player.getName()
                + " &7triggered &f" + result.type().name() + " &7→ &f" + action.toUpperCase());
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(notifyMsg));

        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logAutoMod(player.getName(), result.type().name(), reason, action);
        }
    }

    /**
     * Returns the largest integer key of the section, at least 1, so a section with no numeric
     * keys acts as level 1.
     */
    private int getMaxLevel(ConfigurationSection section) {
        int max = 1;
        for (String key : section.getKeys(false)) {
            try {
                int level = Integer.parseInt(key);
                if (level > max) max = level;
            } catch (NumberFormatException e) {
                // non-numeric keys are not escalation levels
            }
        }
        return max;
    }

    private void notifyStaff(Player player, String violationType) {
        String msg = ColorUtil.colorize("&8[&cAUTOMOD&8] &f" + player.getName()
                + " &7triggered violation: &f" + violationType);
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(msg));
    }

    /**
     * Lower-cases the input and maps look-alike characters through LEET_MAP. Regexes then remove
     * separators inside words and close up spaces, so "b.a.d" and "b a d" both become "bad". Null
     * gives an empty string.
     */
    public String normalize(String input) {
        if (input == null) return "";
        String lower = input.toLowerCase();

        StringBuilder sb = new StringBuilder();
        for (char c : lower.toCharArray()) {
            sb.append(LEET_MAP.getOrDefault(c, c));
        }
        String result = sb.toString();

        // drop single separator symbols placed between letters
        result = result.replaceAll("([a-z])[^a-z0-9\\s](?=[a-z])", "$1");

        // join letters spelled out one at a time with spaces
        result = result.replaceAll("\\b([a-z])\\s+(?=[a-z]\\s)", "$1");

        // Joins any two letters split by a single space, so "hello world" becomes "helloworld" and
        // blocked words are also found across word boundaries.
        result = result.replaceAll("([a-z]) ([a-z])", "$1$2");

        // strip any remaining symbols
        result = result.replaceAll("[^a-z0-9\\s]", "");

        return result.trim();
    }

    /**
     * Removes every entry for the UUID from the three tracking maps; it is called on quit, so spam
     * and flood history does not carry over to the next session.
     */
    public void clearPlayerData(UUID uuid) {
        recentMessageTimes.remove(uuid);
        lastMessages.remove(uuid);
        duplicateCount.remove(uuid);
    }
}
