// Stand-in for the Spigot server API's org.bukkit.event.Event.
package org.bukkit.event;

public abstract class Event {
}
