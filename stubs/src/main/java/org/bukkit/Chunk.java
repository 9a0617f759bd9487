// Stand-in for the Spigot server API's org.bukkit.Chunk: a loaded chunk, counted only.
package org.bukkit;

public class Chunk {
}
