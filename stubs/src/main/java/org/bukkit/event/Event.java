// Stand-in for the Bukkit API of the Minecraft server: only what the plug-in calls.
package org.bukkit.event;

public abstract class Event {

    public abstract HandlerList getHandlers();
}
