package uwu.smsgamer.uwutimer.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Always true, so the server never adds plugin.yml's usage text after TimerCommand's own replies.
 */
public class Commands implements CommandExecutor {
    /**
     * Each call gets a new TimerCommand, since it takes the config when it is created and must see
     * the one in use after a reload.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        new TimerCommand().command(sender, label, args);
        return true;
    }
}
