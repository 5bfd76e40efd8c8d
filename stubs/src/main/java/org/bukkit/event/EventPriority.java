// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.event;

/**
 * Handlers are called from the first of these to the last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
