// Plays the Minecraft server's part for the plug-in (no such server is served here): loads the
// plug-in named by plugin.yml on the class path, holds the console, players, plug-ins and
// commands, and prints each command it is asked to dispatch and each message sent to a sender.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private final Consumer<String> out;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final Console console = new Console();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();

    /** Becomes the server that Bukkit hands out; every line it prints goes to out. */
    public StandInServer(Consumer<String> out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads and enables the plug-in of plugin.yml, with its data folder under pluginsFolder. */
    public void load(File pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet())
            own.put(command.toString().toLowerCase(), new PluginCommand());
        commands.putAll(own);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugins.put(name, plugin);
        plugin.enable(new File(pluginsFolder, name), own);
    }

    public void addPlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
    }

    /** The online player of that name; one who is new joins the server. */
    public StandInPlayer join(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
    }

    /** Runs a typed command line: a command that a plug-in registered goes to its executor. */
    public void command(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null)
            sender.sendMessage("Unknown command: " + words[0]);
        else
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Only prints the line and reports success; a server would run it as that sender.
        out.accept(commandLine);
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Exact names only: the plug-in looks up the names it was given. */
    @Override
    public Player getPlayer(String name) {
        // A server falls back to an online player whose name starts with this one.
        return getPlayerExact(name);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** A sender with a name, op status and the permissions set on it, as a permissions plug-in sets them. */
    public class Sender implements CommandSender {
        private final String name;
        private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
        private volatile boolean op;

        public Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        public void setOp(boolean op) {
            this.op = op;
        }

        public void setPermission(String permission, boolean value) {
            permissions.put(permission, value);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.accept("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // An unset name falls back to op alone; a server first tries the default of a
            // permission registered under that name.
            return permissions.getOrDefault(permission, op);
        }

        @Override
        public boolean hasPermission(Permission permission) {
            Boolean set = permissions.get(permission.getName());
            return set != null ? set : permission.getDefault().getValue(op);
        }
    }

    public class Console extends Sender implements ConsoleCommandSender {
        private Console() {
            super("CONSOLE", true);
        }
    }

    public class StandInPlayer extends Sender implements Player {
        private StandInPlayer(String name) {
            super(name, false);
        }

        @Override
        public boolean isOnline() {
            return players.containsValue(this);
        }
    }
}
