/* Stand-in for a scoreboard objective (not the real game). */
package net.minecraft.world.scores;

/**
 * An empty objective with no name, criteria or display name, unlike Minecraft's.
 */
public class Objective {}
