// Stand-in for the Minecraft server's plugin API (not served here): the defaults the plug-in uses.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, OP;

    public boolean getValue(boolean op) {
        return this == TRUE || op;
    }
}
