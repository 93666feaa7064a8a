/*
 * Drives the timer plug-in's commands through a StandInServer and checks the exact lines it
 * prints. Before each test the static timer state is cleared, and a fresh server loads the plug-in
 * into a temporary plugins folder and joins Alex and Steve. Commands go in through run and game
 * time through ticks, both returning only what that step printed, so countdowns are checked tick
 * by tick. Settings are changed by editing config.yml on disk and reloading from the console, and
 * the async tests poll with waitFor.
 */
package uwu.smsgamer.uwutimer.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import uwu.smsgamer.uwutimer.timer.UTimer;
import uwu.smsgamer.uwutimer.utils.ChatUtils;
import uwu.smsgamer.uwutimer.utils.ConfigUtils;

/** The plug-in's commands and timers, loaded by the stand-in server as plugin.yml names it. */
class UwUTimerTest {
    /**
     * The label is echoed as typed, so the uppercase case expects HELP with every /timer turned
     * into /TIMER.
     */
    private static final String HELP = "tellraw Alex \"§6Usage: §e/timer start <ticks> [players...]§6, §e/timer stop§6, §e/timer toggle§6, §e/timer reload\"";
    private static final String DONE = "tellraw Alex \"§aTime is up!\"";

    /**
     * JUnit gives each test its own folder, so config.yml is written afresh from the bundled one
     * every time.
     */
    @TempDir
    File plugins;
    /**
     * A thread-safe list, so lines can be added from another thread while the test reads them.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private CommandSender console;
    private StandInServer.StandInPlayer alex;
    private StandInServer.StandInPlayer steve;

    @BeforeEach
    void load() throws Exception {
        // These collections are static and outlive a test, so a timer or toggle from an earlier
        // test would otherwise still tick or notify here.
        TimerCommand.timers.clear();
        UTimer.activeTimers.clear();
        UTimer.enabledNotif.clear();
        // The new server becomes the one Bukkit hands out, replacing the previous test's.
        server = new StandInServer(out::add);
        server.load(plugins);
        console = server.getConsoleSender();
        // Players are stored under lower-case names, so "alex" in a command finds Alex.
        alex = server.join("Alex");
        steve = server.join("Steve");
    }

    /**
     * Clears first so the result holds only this command's lines, and returns a copy that later
     * output can't change; sendMessage lines read "[Name] text", while dispatched commands such as
     * tellraw appear as typed.
     */
    private List<String> run(CommandSender sender, String commandLine) {
        out.clear();
        server.command(sender, commandLine);
        return new ArrayList<>(out);
    }

    /**
     * A task scheduled with delay d runs on the (d+1)th call, because the first call runs tasks
     * due at the current tick before counting it.
     */
    private List<String> ticks(int count) {
        out.clear();
        for (int i = 0; i < count; i++)
            server.getScheduler().tick();
        return new ArrayList<>(out);
    }

    private Path config() {
        return new File(plugins, "UwUTimer/config.yml").toPath();
    }

    /**
     * The reload must succeed here; a `from` that is not in the file changes nothing and still
     * reloads, so the later assertions are what catch it.
     */
    private void edit(String from, String to) throws Exception {
        Files.writeString(config(), Files.readString(config()).replace(from, to));
        assertEquals(List.of("[CONSOLE] §aSuccessfully reloaded config!"), run(console, "timer reload"));
    }

    /**
     * Waits about five seconds at most, ticking on each round so that work the async timer handed
     * to the scheduler gets run.
     */
    private void waitFor(String line) throws InterruptedException {
        for (int i = 0; i < 500 && !out.contains(line); i++) {
            Thread.sleep(10);
            server.getScheduler().tick();
        }
        assertTrue(out.contains(line), line);
    }

    @Test
    void startWritesTheBundledConfigOnceAndCopiesTheTimerSettings() throws Exception {
        assertTrue(Files.readString(config()).contains("MaxTime: 72000"));
        assertEquals(72000, UTimer.maxTime);
        assertEquals(List.of(20, 40, 60, 100, 200, 600, 1200, 6000), UTimer.markers);
        // A second load into the same folder keeps this edit, because the bundled file is only
        // written when none is there.
        Files.writeString(config(), Files.readString(config()).replace("MaxTime: 72000", "MaxTime: 500"));
        new StandInServer(out::add).load(plugins);
        assertEquals(500, UTimer.maxTime);
    }

    @Test
    void helpShowsForTimerAnUnknownSubCommandAndABareStart() {
        assertEquals(List.of(HELP), run(alex, "timer"));
        assertEquals(List.of(HELP.replace("/timer", "/TIMER")), run(alex, "TIMER foo"));
        assertEquals(List.of("tellraw Alex \"§6Usage: §e/timer start <ticks> [players...]\""), run(alex, "timer start"));
        // "&&" becomes a literal "&" and "&a" becomes "§a", so "&aA && B&r" gives "§aA & B§r".
        assertEquals("§aA & B§r", ChatUtils.colorize("&aA && B&r"));
    }

    @Test
    void startTellsTheSenderAndEachPlayerIncluded() {
        server.join("Carol");
        run(alex, "timer toggle");
        steve.setPermission("uwutimer.command.others", true);
        // Alex hears of it because he toggled; Carol didn't and gets nothing; Nobody is not online
        // and is skipped.
        assertEquals(List.of("tellraw Steve \"§aSteve started a timer of 5s.\"", "tellraw Alex \"§aSteve started a timer of 5s.\"",
                "tellraw Steve \"§aStarted a timer of 5s.\""), run(steve, "timer start 100 alex Carol Nobody"));
        // Override reaches Carol even though she never toggled.
        steve.setPermission("uwutimer.command.others.override", true);
        assertTrue(run(steve, "timer start 100 Carol").contains("tellraw Carol \"§aSteve started a timer of 5s.\""));
        steve.setPermission("uwutimer.command.others", false);
        assertEquals(2, run(steve, "timer start 100 Carol").size());
    }

    @Test
    void startRefusesALengthThatIsNotAPositiveWholeNumberOrIsAboveTheMaximum() {
        // A refused length comes back through sendMessage, hence "[Alex]" rather than tellraw.
        String refused = "[Alex] §cCouldn't start timer. Maybe timer length is not a number or is negative?";
        assertEquals(List.of(refused), run(alex, "timer start ten"));
        assertEquals(List.of(refused), run(alex, "timer start 0"));
        // 72001 is one tick above MaxTime 72000.
        assertEquals(List.of("tellraw Alex \"§cThat timer is longer than the longest allowed.\""), run(alex, "timer start 72001"));
        assertTrue(UTimer.activeTimers.isEmpty());
    }

    @Test
    void countdownSendsEachMarkerThatFitsLargestFirstThenDone() {
        // 130 ticks at 20 a second is 6s and 10 ticks.
        assertEquals("tellraw Alex \"§aStarted a timer of 6s10t.\"", run(alex, "timer start 130").get(1));
        List<String> sent = ticks(131);
        assertEquals(List.of("tellraw Alex \"§e5s left.\"", "title Alex title \"§e5s\"", "title Alex subtitle \"§7left\"",
                "title Alex actionbar \"§e5s left\""), sent.subList(0, 4));
        // Of the markers 20, 40, 60, 100, 200, ... only those up to 130 fit, and they come largest
        // first: 100, 60, 40, 20 ticks are 5s, 3s, 2s, 1s.
        assertEquals(List.of("tellraw Alex \"§e5s left.\"", "tellraw Alex \"§e3s left.\"", "tellraw Alex \"§e2s left.\"",
                "tellraw Alex \"§e1s left.\"", DONE), sent.stream().filter(l -> l.startsWith("tellraw")).toList());
        assertEquals(List.of(DONE, "title Alex title \"§aTime is up!\""), sent.subList(sent.size() - 2, sent.size()));
        // 1290 ticks is 64s 10t, or 1 minute 4 seconds 10 ticks; zero ticks gives an empty string.
        assertEquals("1M4S10T", ChatUtils.autoTime(1290, true));
        assertEquals("", ChatUtils.autoTime(0, false));
    }

    @Test
    void asyncCountdownHandsMarkersAndDoneToTheScheduler() throws Exception {
        edit("Async: false", "Async: true");
        List<String> started = run(alex, "timer start 25");
        // 25 ticks is 1.25 s, so after 1.5 s with no tick, out still holding only the start lines
        // shows that markers and done wait for the scheduler.
        Thread.sleep(1500);
        assertEquals(started, out);
        waitFor(DONE);
        assertTrue(out.contains("tellraw Alex \"§e1s left.\""));
    }

    @Test
    void stopStopsEveryTimerOfTheSenderAndTellsTheOthers() {
        run(alex, "timer toggle");
        // An op gets every permission not set otherwise.
        steve.setOp(true);
        run(steve, "timer start 100 Alex");
        run(steve, "timer start 200");
        run(alex, "timer start 100");
        ticks(10);
        // Only Alex is told, as the one player included in Steve's timers.
        assertEquals(List.of("tellraw Alex \"§cSteve stopped their timer.\"", "tellraw Steve \"§aStopped your timers.\""),
                run(steve, "timer stop"));
        List<String> sent = ticks(300);
        assertTrue(sent.stream().noneMatch(l -> l.contains("Steve")));
        // The single done is Alex's own 100-tick timer.
        assertEquals(1, sent.stream().filter(DONE::equals).count());
        assertEquals(List.of("tellraw Steve \"§cYou have no timer running.\""), run(steve, "timer stop"));
        // The 5-tick timer ends within ticks(10), and stop still reports the 200-tick one.
        run(steve, "timer start 200");
        run(steve, "timer start 5");
        ticks(10);
        assertEquals(List.of("tellraw Steve \"§aStopped your timers.\""), run(steve, "timer stop"));
    }

    @Test
    void asyncStopStopsTheSendersTimerAfterAnotherTimerFinished() throws Exception {
        edit("Async: false", "Async: true");
        run(alex, "timer start 5");
        waitFor(DONE);
        run(steve, "timer start 30");
        assertEquals(List.of("tellraw Steve \"§aStopped your timers.\""), run(steve, "timer stop"));
        // 1.7 s is longer than the 1.5 s of 30 ticks, so any marker or done the stopped timer left
        // behind would show on the next tick.
        Thread.sleep(1700);
        assertTrue(ticks(1).isEmpty());
        assertTrue(out.isEmpty());
    }

    @Test
    void toggleTurnsNotificationsOnThenOff() {
        assertEquals(List.of("tellraw Alex \"§aYou will now be told of others' timers.\""), run(alex, "timer toggle"));
        assertEquals(List.of("tellraw Alex \"§cYou will no longer be told of others' timers.\""), run(alex, "timer toggle"));
    }

    @Test
    void reloadTakesNewSettingsAndKeepsTheOldConfigWhenTheFileIsNotYaml() throws Exception {
        // Alex is not an op and gets the help line instead of a reload.
        assertEquals(List.of(HELP), run(alex, "timer reload"));
        edit("Started a timer of", "Go");
        // TimeCap turns the units to capitals, giving 6S10T instead of 6s10t.
        edit("TimeCap: false", "TimeCap: true");
        // The YAML check rejects this before loading, so the last good config stays and the start
        // below still uses the edited message and TimeCap.
        Files.writeString(config(), "Timer: [unclosed");
        assertEquals(List.of("[CONSOLE] §cConfiguration file not configured properly. Check console for more detail."),
                run(console, "timer reload"));
        assertEquals("tellraw Alex \"§aGo 6S10T.\"", run(alex, "timer start 130").get(1));
    }

    @Test
    void deniedPermissionsGetNoPermission() {
        // A permission set to false wins over any default.
        for (String permission : List.of("help", "start", "toggle", "stop"))
            alex.setPermission("uwutimer.command." + permission, false);
        String denied = "tellraw Alex \"§cYou don't have permission to do that.\"";
        for (String command : List.of("timer", "timer start", "timer toggle", "timer stop"))
            assertEquals(List.of(denied), run(alex, command));
    }

    @Test
    void placeholdersAreFilledOnlyWhenPlaceholderApiIsEnabled() throws Exception {
        edit("You will now be told of others' timers.", "Hi %player_name%");
        // No plug-in named PlaceholderAPI is there, so the text is left unfilled.
        assertEquals(List.of("tellraw Alex \"§aHi %player_name%\""), run(alex, "timer toggle"));
        // Registered but not enabled still leaves the placeholder as it is.
        server.addPlugin("PlaceholderAPI", () -> false);
        assertEquals(List.of("tellraw Steve \"§aHi %player_name%\""), run(steve, "timer toggle"));
        server.addPlugin("PlaceholderAPI", () -> true);
        // Carol is new, so her toggle turns notifications on and shows the edited message.
        assertEquals(List.of("tellraw Carol \"§aHi Carol\""), run(server.join("Carol"), "timer toggle"));
        // The console and a plain sender, not players, keep the placeholder even with
        // PlaceholderAPI enabled.
        assertEquals(List.of("tellraw CONSOLE \"§aHi %player_name%\""), run(console, "timer toggle"));
        assertEquals(List.of("tellraw Block \"§aHi %player_name%\""), run(server.new Sender("Block", true), "timer toggle"));
    }

    @Test
    void configUtilsReadTheLoadedConfigAndAddLinesUnderADottedPath() throws Exception {
        Files.writeString(config(), "Groups:\n  admin:\n    prefix: '&c[Admin]'\n", StandardOpenOption.APPEND);
        // Inserts the suffix line under the dotted path Groups.admin; the reload then lets
        // ConfigUtils read it.
        ConfigUtils.addLines(config().getParent().toString(), "config.yml", "Groups.admin", new String[] {"  suffix: '&7!'"});
        run(console, "timer reload");
        // A number in the YAML comes back as its text.
        assertEquals("72000", ConfigUtils.getString("Timer.MaxTime"));
        assertEquals("&c[Admin]", ConfigUtils.getPrefix("admin"));
        assertEquals("&7!", ConfigUtils.getSuffix("admin"));
    }
}
