// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods are registered with PluginManager.registerEvents.
 */
public interface Listener {
}
