package uwu.smsgamer.uwutimer.configs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConfigManager {
    public static YamlConfiguration config;

    /**
     * Writes the bundled config.yml into the data folder when none is there, then loads it. A file
     * that is not valid YAML throws YAMLException and config stays as it was.
     */
    public static void loadConfig(JavaPlugin plugin) {
        plugin.saveDefaultConfig();
        File file = new File(plugin.getDataFolder(), "config.yml");
        // Parsed here first, since the server's loader only reports a bad file and loads nothing.
        try (Reader reader = new FileReader(file)) {
            // An empty file parses without error, so it still passes and loads as an empty config.
            new Yaml().load(reader);
        } catch (IOException e) {
            // An unreadable file throws unchecked and also leaves config unchanged.
            throw new UncheckedIOException(e);
        }
        config = YamlConfiguration.loadConfiguration(file);
    }
}
