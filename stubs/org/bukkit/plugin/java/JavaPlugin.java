// Stand-in for the Minecraft server's plugin API (not served here): the base of a plug-in's main
// class, given its name, data folder and commands by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    /** Called by the server that loads the plug-in: sets what it was given, then onEnable. */
    public final void enable(File dataFolder, Map<String, PluginCommand> commands) {
        this.dataFolder = dataFolder;
        this.commands = commands;
        enabled = true;
        onEnable();
    }

    public void onEnable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** A command that plugin.yml declares, else null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Writes the config.yml bundled in the plug-in into its data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists())
            return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            // No bundled file gives NullPointerException; Bukkit throws IllegalArgumentException.
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            // Bukkit only logs this failure.
            throw new UncheckedIOException(e);
        }
    }
}
