package uwu.smsgamer.uwutimer.utils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class ChatUtils {
    /**
     * Ordered largest unit first; autoTime relies on this order so each unit takes only the
     * remainder left by the larger ones.
     */
    private static List<Map.Entry<Integer, Map.Entry<String, String>>> timeMappings = new ArrayList<>();

    // Tick counts per unit, largest first
    static {
        timeMappings.add(new AbstractMap.SimpleEntry<>(12096000, new AbstractMap.SimpleEntry<>("w", "weeks")));
        timeMappings.add(new AbstractMap.SimpleEntry<>(1728000, new AbstractMap.SimpleEntry<>("d", "days")));
        timeMappings.add(new AbstractMap.SimpleEntry<>(72000, new AbstractMap.SimpleEntry<>("h", "hours")));
        timeMappings.add(new AbstractMap.SimpleEntry<>(1200, new AbstractMap.SimpleEntry<>("m", "minutes")));
        timeMappings.add(new AbstractMap.SimpleEntry<>(20, new AbstractMap.SimpleEntry<>("s", "seconds")));
        timeMappings.add(new AbstractMap.SimpleEntry<>(1, new AbstractMap.SimpleEntry<>("t", "ticks")));
    }

    public static String formatMessage(String msg, CommandSender sender, String label) {
        // Senders that are not players, such as the console or a command block, skip
        // PlaceholderAPI because they cannot be cast to OfflinePlayer. Both
        // args to replaceAll are regexes/replacement strings, so a label holding "$" or "\" is not
        // inserted literally.
        return !(sender instanceof OfflinePlayer) ? colorize(msg.replaceAll("%label%", label)) :
                colorize(papiReplace(msg.replaceAll("%label%", label), (OfflinePlayer) sender));
    }

    public static String colorize(String msg) {
        // "&&" is kept as a literal "&" instead of starting a color code
        return ChatColor.translateAlternateColorCodes('&', msg.replaceAll("&&", ";-amp-;")).replaceAll(";-amp-;", "&");
    }

    public static String papiReplace(String msg, OfflinePlayer player) {
        // Placeholders are only resolved when PlaceholderAPI is present and enabled; otherwise the
        // message is returned unchanged.
        if (Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI").isEnabled()) {
                return PlaceholderAPI.setPlaceholders(player, msg);
            }
        }
        return msg;
    }

    /**
     * Example: 1290 ticks gives "1m4s10t" (1200 + 80 + 10). Units with a zero count are omitted,
     * so zero or negative input yields an empty string.
     */
    public static String autoTime(long ticksleft, boolean caps) {
        StringBuilder result = new StringBuilder();

        for(Map.Entry<Integer, Map.Entry<String, String>> entry : timeMappings) {
            if(ticksleft / entry.getKey() >= 1) {
                result.append(ticksleft / entry.getKey()).append(entry.getValue().getKey());
                ticksleft -= ticksleft / entry.getKey() * entry.getKey();
            }
        }

        return (caps ? result.toString().toUpperCase() : result.toString()).trim();
    }
}
