// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit;

/**
 * Chat colours; each prints as the section sign and its code.
 */
public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e'), GOLD('6'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
