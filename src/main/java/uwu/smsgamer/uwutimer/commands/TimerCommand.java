/*
 * Handles the help, start, stop, toggle and reload subcommands, choosing the branch by argument
 * count and first argument, with each branch gated by a permission. Each reply comes from a path
 * under Messages.Timer and is formatted through ChatUtils. It is then sent with a
 * console-dispatched tellraw, wrapped in double quotes unless it already begins with "{". Started
 * timers are recorded in the static timers list, in step with UTimer.activeTimers, and stop
 * depends on both lists sharing indexes. Membership in UTimer.enabledNotif, switched by toggle,
 * decides whether a player may be added to someone else's timer.
 */
package uwu.smsgamer.uwutimer.commands;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.error.YAMLException;

import uwu.smsgamer.uwutimer.UwUTimer;
import uwu.smsgamer.uwutimer.configs.ConfigManager;
import uwu.smsgamer.uwutimer.timer.UTimer;
import uwu.smsgamer.uwutimer.utils.ChatUtils;

public class TimerCommand {
    /**
     * Pairs the starting sender's name with its timer. Entries are appended right after the UTimer
     * constructor appends to UTimer.activeTimers, so index i names the same timer in both lists.
     */
    static List<Map.Entry<String, UTimer>> timers = new ArrayList<>();
    /**
     * Reference taken when this object is built; the reload branch passes ConfigManager.config to
     * UTimer.initialize but does not reassign this field.
     */
    private YamlConfiguration config = ConfigManager.config;
    public void command(CommandSender sender, String label, String[] args) {
        // With no arguments the help text is shown. One argument handles the bare subcommands. Two
        // or more handle start with a length and optional target names, or stop.
        switch(args.length) {
            case 0:
                sendIfPermitted("help", "Help.Help", sender, label, false);
                break;
            case 1:
                // A bare start has no length to parse, so only the start help text is sent.
                if (args[0].equalsIgnoreCase("start")) {
                    sendIfPermitted("start", "Help.Start", sender, label, false);
                } else if (args[0].equalsIgnoreCase("stop")) {
                    if (sender.hasPermission(new Permission("uwutimer.command.stop", PermissionDefault.TRUE)))
                        stop(sender, label);
                    else
                        sendIfPermitted("", "NoPermission", sender, label, true);
                } else if (args[0].equalsIgnoreCase("toggle")) {
                    if (sender.hasPermission(new Permission("uwutimer.command.toggle", PermissionDefault.TRUE))) {
                        // Flips the sender's membership. Names are stored as the sender reports
                        // them, and contains and remove compare case-sensitively.
                        if (UTimer.enabledNotif.contains(sender.getName())) {
                            UTimer.enabledNotif.remove(sender.getName());
                            sendIfPermitted("", "ToggleOff", sender, label, true);
                        } else {
                            UTimer.enabledNotif.add(sender.getName());
                            sendIfPermitted("", "ToggleOn", sender, label, true);
                        }
                    } else
                        sendIfPermitted("", "NoPermission", sender, label, true);
                } else if (args[0].equalsIgnoreCase("reload") && sender.hasPermission(new Permission("uwutimer.command.reload", PermissionDefault.OP))) {
                    try {
                        // The config is reloaded before UTimer.initialize reads
                        // ConfigManager.config, so the timer settings pick up the new file.
                        ConfigManager.loadConfig(UwUTimer.instance);
                        UTimer.initialize(ConfigManager.config);
                        sender.sendMessage(ChatColor.GREEN + "Successfully reloaded config!");
                    } catch (YAMLException e) {
                        e.printStackTrace();
                        sender.sendMessage(ChatColor.RED + "Configuration file not configured properly. Check console for more detail.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        sender.sendMessage(ChatColor.RED + "Error occurred when trying to reload configuration file. Check console for more detail.");
                    }
                } else
                    sendIfPermitted("help", "Help.Help", sender, label, false);
                break;
            // In this branch a missing start or stop permission sends no reply at all.
            default:
                if (args[0].equalsIgnoreCase("start")) {
                    if (sender.hasPermission(new Permission("uwutimer.command.start", PermissionDefault.TRUE)))
                        start(sender, label, args);
                } else if (args[0].equalsIgnoreCase("stop")) {
                    if (sender.hasPermission(new Permission("uwutimer.command.stop", PermissionDefault.TRUE)))
                        stop(sender, label);
                } else
                    sendIfPermitted("help", "Help.Help", sender, label, false);
        }
    }

    /**
     * Length is in server ticks, as UTimer schedules its end after that many ticks; for example,
     * "start 200" runs for 200 ticks, or 10 seconds at 50 ms per tick.
     */
    public void start(CommandSender sender, String label, String[] args) {
        try {
            long time = Long.parseLong(args[1]);
            // A zero or negative length is thrown into the catch below, which is the same path a
            // non-numeric length takes through NumberFormatException.
            if (time <= 0) {
                throw new Exception();
            }
            // Lengths above Timer.MaxTime are refused with AboveMaxTime before any timer is
            // created or recorded.
            if (time > UTimer.maxTime) {
                String msg = ChatUtils.formatMessage(config.getString("Messages.Timer.AboveMaxTime"), sender, label);
                // tellraw takes JSON text, so a message already starting with "{" is passed as an
                // object and any other message is quoted as a JSON string.
                if (!msg.startsWith("{"))
                    msg = "\"" + msg + "\"";
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + sender.getName() + " " + msg);
                return;
            }
            // The sender is always at index 0. Names from args[2] onward are added only with
            // uwutimer.command.others, and subList(2, 2) is empty when no names follow.
            List<String> targets = new ArrayList<>(Collections.singleton(sender.getName()));
            if (sender.hasPermission(new Permission("uwutimer.command.others", PermissionDefault.OP)))
                targets.addAll(Arrays.asList(args).subList(2, args.length));
            for (int i = 0; i < targets.size(); i++) {
                // Index 0 skips the lookup. Other names must match an online player exactly;
                // unknown ones are dropped, and kept ones are replaced with the player's own name
                // casing.
                if (i > 0) {
                    Player target = Bukkit.getPlayerExact(targets.get(i));
                    if (target == null) {
                        // Stepping i back makes the next pass read this slot again, which now
                        // holds the following name.
                        targets.remove(i--);
                        continue;
                    }
                    targets.set(i, target.getName());
                }
                // A target stays if they enabled notices with toggle, if they are the sender, or
                // if the sender has the override permission. For example, "start 200 Sam Kim" with
                // Sam online and toggled on and Kim offline leaves [sender, Sam], and both receive
                // StartOther.
                if (UTimer.enabledNotif.contains(targets.get(i)) || targets.get(i).equalsIgnoreCase(sender.getName()) || sender.hasPermission("uwutimer.command.others.override")) {
                    String msg = ChatUtils.colorize(config.getString("Messages.Timer.StartOther").replaceAll("%player%", sender.getName()).replaceAll("%time%", ChatUtils.autoTime(time, UTimer.timeCap)));
                    if (!msg.startsWith("{"))
                        msg = "\"" + msg + "\"";
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + targets.get(i) + " " + msg);
                } else
                    targets.remove(i--);
            }
            // The constructor registers the timer in UTimer.activeTimers and schedules it, and the
            // add on the next line keeps timers at the same index.
            UTimer timer = new UTimer(sender.getName(), time, targets.toArray(new String[0]));
            timers.add(new AbstractMap.SimpleEntry<>(sender.getName(), timer));
            String msg = ChatUtils.formatMessage(config.getString("Messages.Timer.Start").replaceAll("%time%", ChatUtils.autoTime(time, UTimer.timeCap)), sender, label);
            if (!msg.startsWith("{"))
                msg = "\"" + msg + "\"";
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + sender.getName() + " " + msg);
        } catch (Exception e) {
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "Couldn't start timer. Maybe timer length is not a number or is negative?");
        }
    }

    public void stop(CommandSender sender, String label) {
        // Becomes true only if at least one removed timer was still running. Timers that had
        // already finished are removed without counting.
        boolean stopped = false;
        // The same index is passed to UTimer.stop, so both lists must stay aligned. The loop steps
        // back after removal, so a following entry for the same sender that shifts into this slot
        // is not skipped.
        for (int index = 0; index < timers.size(); index++) {
            // Owner names are compared case-insensitively, matching the check inside UTimer.stop.
            if (timers.get(index).getKey().equalsIgnoreCase(sender.getName())) {
                timers.remove(index);
                stopped |= UTimer.stop(index--, sender.getName());
            }
        }
        // StopNone is also sent when every matching timer had already finished.
        if (stopped) {
            String msg = ChatUtils.formatMessage(config.getString("Messages.Timer.StopSuccess"), sender, label);
            if (!msg.startsWith("{"))
                msg = "\"" + msg + "\"";
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + sender.getName() + " " + msg);
        } else {
            String msg = ChatUtils.formatMessage(config.getString("Messages.Timer.StopNone"), sender, label);
            if (!msg.startsWith("{"))
                msg = "\"" + msg + "\"";
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + sender.getName() + " " + msg);
        }
    }

    /**
     * Messages.Timer.<message> is sent if the sender has uwutimer.command.<perm> or override is true.
     * Otherwise the NoPermission message is sent with override on, so it cannot recurse again.
     */
    public void sendIfPermitted(String perm, String message, CommandSender sender, String label, boolean override) {
        // With an empty perm the node checked is "uwutimer.command.", but callers pass override
        // true alongside it, so the check is skipped.
        if (sender.hasPermission(new Permission("uwutimer.command." + perm, PermissionDefault.TRUE)) || override) {
            // The key is appended to Messages.Timer, so "Help.Start" reads
            // Messages.Timer.Help.Start.
            String msg = ChatUtils.formatMessage(config.getString("Messages.Timer." + message), sender, label);
            if (!msg.startsWith("{"))
                msg = "\"" + msg + "\"";
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + sender.getName() + " " + msg);
        } else
            sendIfPermitted("", "NoPermission", sender, label, true);
    }
}
