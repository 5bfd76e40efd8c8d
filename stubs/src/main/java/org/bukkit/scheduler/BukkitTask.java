// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();
}
