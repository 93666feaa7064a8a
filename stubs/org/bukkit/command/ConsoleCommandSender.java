// Stand-in for the Minecraft server's plugin API (not served here).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
