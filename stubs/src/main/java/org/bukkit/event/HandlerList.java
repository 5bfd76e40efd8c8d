// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.event;

/**
 * Each event class keeps one; here the PluginManager holds the registered handlers itself.
 */
public class HandlerList {
}
