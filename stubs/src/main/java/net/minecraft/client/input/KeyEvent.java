/* Stand-in for a key press delivered to a screen (not the real game). */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
