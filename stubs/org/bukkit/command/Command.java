// Stand-in for the Minecraft server's plugin API (not served here).
package org.bukkit.command;

public abstract class Command {
}
