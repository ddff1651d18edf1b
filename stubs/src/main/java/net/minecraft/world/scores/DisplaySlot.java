/* Stand-in for the scoreboard display slots (not the real game). */
package net.minecraft.world.scores;

/**
 * Only the sidebar slot exists, unlike Minecraft, which also has list, below-name and team slots.
 */
public enum DisplaySlot { SIDEBAR }
