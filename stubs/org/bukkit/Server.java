// Stand-in for the Minecraft server's plugin API (not served here).
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    ConsoleCommandSender getConsoleSender();

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    boolean dispatchCommand(CommandSender sender, String commandLine);
}
