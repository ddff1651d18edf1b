/* Stand-in for a typed character delivered to a screen (not the real game). */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
