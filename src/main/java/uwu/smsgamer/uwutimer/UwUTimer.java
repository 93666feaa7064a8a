/*
 * Plugin entry point that, on enable, stores itself in the static instance, loads the config,
 * registers the timer command executor and then loads timer settings from that config.
 */
package uwu.smsgamer.uwutimer;

import org.bukkit.plugin.java.JavaPlugin;

import uwu.smsgamer.uwutimer.commands.Commands;
import uwu.smsgamer.uwutimer.configs.ConfigManager;
import uwu.smsgamer.uwutimer.timer.UTimer;

public final class UwUTimer extends JavaPlugin {
    public static UwUTimer instance;
    public Commands cmd;
    @Override
    public void onEnable() {
        // Plugin startup logic
        instance = this;
        ConfigManager.loadConfig(this);
        cmd = new Commands();
        getCommand("timer").setExecutor(cmd);
        UTimer.initialize(ConfigManager.config);
    }

}
