/*
 * Runs tick-based countdowns that notify a list of players when marker points are reached and when
 * time runs out. initialize copies settings from the config into static fields that every timer
 * reads. Each new timer registers itself in activeTimers and then runs in one of two modes.
 * Without async it uses a main-thread repeating task per tick plus a delayed task for Done. With
 * async it uses a thread that sleeps 50 ms per step and hands its messages back to the main thread
 * through the scheduler. stop finds a timer by index and owner, clears its active flag so either
 * mode halts, and informs the other players; marker turns the Messages.Timer section into tellraw
 * and title commands.
 */
package uwu.smsgamer.uwutimer.timer;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

import uwu.smsgamer.uwutimer.UwUTimer;
import uwu.smsgamer.uwutimer.utils.ChatUtils;

public class UTimer {
    public static boolean async = false;
    public static boolean timeCap = false;
    /**
     * Used as the limit until initialize replaces it from Timer.MaxTime.
     */
    public static long maxTime = 12000L;
    /**
     * Tick counts, taken in list order. A timer keeps only the leading entries that fit its
     * length, so the list is meant to ascend. For a 200-tick timer, [20, 100, 600] keeps 20 and
     * 100, while [600, 20] keeps none.
     */
    public static List<Integer> markers = new ArrayList<>();
    /**
     * Read by stop and marker, so initialize must run before either is used.
     */
    private static YamlConfiguration config;

    /**
     * Each call replaces every setting. Timers already running keep the marker list they copied
     * and the sync mode they were built with.
     */
    public static void initialize(YamlConfiguration c) {
        config = c;
        async = c.getBoolean("Timer.Async");
        maxTime = c.getLong("Timer.MaxTime");
        timeCap = c.getBoolean("Messages.Timer.Marker.TimeCap");
        // The list is cleared and refilled rather than replaced, so the same list object stays in
        // use.
        markers.clear();
        markers.addAll(config.getIntegerList("Timer.Markers"));
    }

    /**
     * Entries are keyed by the starting player's name. Sync and async timers are removed only by
     * stop, so this list keeps the indexes of TimerCommand.timers.
     */
    public static List<Map.Entry<String, UTimer>> activeTimers = new ArrayList<>();
    /**
     * Names of players who accept being added to others' timers, switched by the toggle
     * subcommand.
     */
    public static List<String> enabledNotif = new ArrayList<>();
    public String player;
    public long initTime;
    public long time;
    public List<String> players;
    /**
     * Cleared by stop or when the timer finishes; the scheduled tasks and the async thread check
     * it on each step.
     */
    private boolean active = true;
    /**
     * Field initializers run before the constructor body, so this matches the async value the
     * constructor branches on.
     */
    private final boolean sync = !async;
    /**
     * Id of the repeating per-tick task; it is set only for sync timers.
     */
    private int taskId;

    /**
     * The index must match the position in TimerCommand.timers. The name is checked so that a
     * timer owned by someone else is left alone. A timer that already finished is removed without
     * notices, and false is returned for it.
     */
    public static boolean stop(int index, String player) {
        if (activeTimers.size() == 0)
            return false;
        // The index must be within activeTimers, since get throws otherwise.
        if (activeTimers.get(index).getKey().equalsIgnoreCase(player)) {
            UTimer uTimer = activeTimers.get(index).getValue();
            // Read before clearing, so a timer that already finished returns false and sends no
            // StopOther notices.
            boolean running = uTimer.active;
            uTimer.active = false;
            // Async timers have no scheduled task, whatever Timer.Async says now. Clearing active
            // makes their thread exit on its next check.
            if (uTimer.sync)
                Bukkit.getScheduler().cancelTask(uTimer.taskId);
            // Every listed player except the one stopping is told, with %player% set to the owner.
            for (String s : uTimer.players) {
                if (!running || player.equalsIgnoreCase(s))
                    continue;
                String msg = ChatUtils.colorize(config.getString("Messages.Timer.StopOther").replaceAll("%player%", uTimer.player));
                if (!msg.startsWith("{"))
                    msg = "\"" + msg + "\"";
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + s + " " + msg);
            }
            activeTimers.remove(index);
            return running;
        }
        return false;
    }

    public UTimer(String player, long time, String... players) {
        this.player = player;
        this.time = time;
        this.initTime = time;
        // The varargs array is copied into a mutable list.
        this.players = new ArrayList<>(Arrays.asList(players));
        // The timer is registered before anything is scheduled, so TimerCommand's list and this
        // one stay aligned.
        activeTimers.add(new AbstractMap.SimpleEntry<>(player, this));
        if (!async) {
            // One-element arrays let the lambdas change these counters. remaining drops by one
            // each tick, starting at the length.
            final long[] remaining = {initTime};
            int markerCount = 0;
            final int[] markerIndex = {0};
            // Count the leading markers that fit within the timer length
            for (int i : markers) {
                if (remaining[0] < i)
                    break;
                markerCount++;
            }
            final List<Integer> newMarkers = new ArrayList<>();
            for (int i = 0; i < markerCount; i++)
                newMarkers.add(markers.get(i));
            final int finalMarkerCount = markerCount;
            // Runs every tick, starting now. Markers are scanned from the largest down, and slot i
            // fires only when markerIndex equals i, so each marker fires once, in descending
            // order, at most one per tick. For example, with [20, 100], 100 fires when remaining
            // reaches 100 and 20 fires when it reaches 20.
            taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(UwUTimer.instance, () -> {
                if (!active)
                    return;
                for (int i = 0; i < newMarkers.size(); i++) {
                    if (remaining[0] <= newMarkers.get(newMarkers.size() - i - 1) && finalMarkerCount > i) {
                        if (markerIndex[0] == i) {
                            markerIndex[0]++;
                            // %time% gets the marker value itself, not the exact remaining count.
                            marker(newMarkers.get(newMarkers.size() - i - 1), "Marker", players);
                            break;
                        }
                    }
                }
                // The decrement follows the check, so a marker equal to the full length fires on
                // the first tick.
                remaining[0]--;
            }, 0, 1);
            // Fires after exactly initTime ticks. It cancels the per-tick task and sends Done with
            // time 0; if the timer was stopped first, it does nothing.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(UwUTimer.instance, () -> {
                if (!active)
                    return;
                Bukkit.getScheduler().cancelTask(taskId);
                active = false;
                marker(0, "Done", players);
            }, this.initTime);
        } else {
            Thread thread = new Thread(() -> {
                long remaining = initTime;
                int markerCount = 0;
                int markerIndex = 0;
                for (int i : markers) {
                    if (remaining < i)
                        break;
                    markerCount++;
                }
                long start = System.currentTimeMillis();
                // One tick is 50 ms
                long end = start + remaining * 50;
                List<Integer> newMarkers = new ArrayList<>();
                for (int i = 0; i < markerCount; i++)
                    newMarkers.add(markers.get(i));
                // The loop ends by wall-clock time, while markers follow the step counter
                // remaining, which drops by one per 50 ms sleep.
                while (System.currentTimeMillis() < end) {
                    // A stopped timer's thread exits here without sending Done.
                    if (!active)
                        return;
                    for (int i = 0; i < newMarkers.size(); i++) {
                        if (remaining <= newMarkers.get(newMarkers.size() - i - 1) && markerCount > i) {
                            if (markerIndex == i) {
                                markerIndex++;
                                int finalI = i;
                                // Messages are dispatched on the main thread through the
                                // scheduler. finalI copies i because the lambda needs an
                                // effectively final value.
                                Bukkit.getScheduler().scheduleSyncDelayedTask(UwUTimer.instance, () -> marker(newMarkers.get(newMarkers.size() - finalI - 1), "Marker", players), 0);
                                break;
                            }
                        }
                    }
                    remaining--;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted thread ends without sending Done.
                        return;
                    }
                }
                // Handed to the main-thread scheduler, like markers.
                Bukkit.getScheduler().scheduleSyncDelayedTask(UwUTimer.instance, () -> {
                    active = false;
                    marker(0, "Done", players);
                }, 0);
            });
            thread.start();
        }
    }

    /**
     * time fills the %time% placeholder. section picks the config section, such as Marker or Done.
     * A null or empty name ends the whole loop, not just that entry.
     */
    public static void marker(long time, String section, String... players) {
        // For each online player, five message keys (Chat, Times, Title, Subtitle, Actionbar) are
        // read. Each key that is non-empty after formatting becomes a tellraw or title command.
        for (String s : players) {
            if (s == null)
                return;
            if (s.isEmpty())
                return;
            // Offline or unknown names are skipped without ending the loop.
            if (Bukkit.getPlayer(s) != null && Bukkit.getPlayer(s).isOnline()) {
                // %time% is filled after formatMessage, using autoTime with the configured
                // timeCap.
                String msg = ChatUtils.formatMessage(config.getString("Messages.Timer." + section + ".Chat"), Bukkit.getPlayer(s), "%label%").replaceAll("%time%", ChatUtils.autoTime(time, timeCap));
                if (!msg.isEmpty()) {
                    if (!msg.startsWith("{"))
                        msg = "\"" + msg + "\"";
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + s + " " + msg);
                }
                String msg1 = ChatUtils.formatMessage(config.getString("Messages.Timer." + section + ".Times"), Bukkit.getPlayer(s), "%label%").replaceAll("%time%", ChatUtils.autoTime(time, timeCap));
                if (!msg1.isEmpty()) {
                    if (!msg1.startsWith("{"))
                        msg1 = "\"" + msg1 + "\"";
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "title " + s + " times " + msg1);
                }
                String msg2 = ChatUtils.formatMessage(config.getString("Messages.Timer." + section + ".Title"), Bukkit.getPlayer(s), "%label%").replaceAll("%time%", ChatUtils.autoTime(time, timeCap));
                if (!msg2.isEmpty()) {
                    if (!msg2.startsWith("{"))
                        msg2 = "\"" + msg2 + "\"";
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "title " + s + " title " + msg2);
                }
                String msg3 = ChatUtils.formatMessage(config.getString("Messages.Timer." + section + ".Subtitle"), Bukkit.getPlayer(s), "%label%").replaceAll("%time%", ChatUtils.autoTime(time, timeCap));
                if (!msg3.isEmpty()) {
                    if (!msg3.startsWith("{"))
                        msg3 = "\"" + msg3 + "\"";
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "title " + s + " subtitle " + msg3);
                }
                String msg4 = ChatUtils.formatMessage(config.getString("Messages.Timer." + section + ".Actionbar"), Bukkit.getPlayer(s), "%label%").replaceAll("%time%", ChatUtils.autoTime(time, timeCap));
                if (!msg4.isEmpty()) {
                    if (!msg4.startsWith("{"))
                        msg4 = "\"" + msg4 + "\"";
                    Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "title " + s + " actionbar " + msg4);
                }
            }
        }
    }
}
