// Stand-in for the Minecraft server's plugin API (not served here).
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);

    boolean hasPermission(Permission perm);
}
