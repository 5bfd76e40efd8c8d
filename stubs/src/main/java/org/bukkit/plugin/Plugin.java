// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();

    /**
     * Runs onEnable or onDisable when the state changes.
     */
    void setEnabled(boolean enabled);
}
