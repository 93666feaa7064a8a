// Stand-in for the Minecraft server's plugin API (not served here): a command that plugin.yml declares.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit's also checks the permission and, on false, sends the usage text.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}
