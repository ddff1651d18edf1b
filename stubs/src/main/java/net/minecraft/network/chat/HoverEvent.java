/* Stand-in for the game's chat hover text (not the real game). */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
