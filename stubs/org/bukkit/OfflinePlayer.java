// Stand-in for the Minecraft server's plugin API (not served here).
package org.bukkit;

public interface OfflinePlayer {
    String getName();

    boolean isOnline();
}
