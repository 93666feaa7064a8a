// Stand-in for the Minecraft server's plugin API (not served here).
package org.bukkit.plugin;

public interface PluginManager {
    Plugin getPlugin(String name);
}
