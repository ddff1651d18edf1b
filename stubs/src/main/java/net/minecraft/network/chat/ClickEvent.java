/* Stand-in for the game's chat click actions (not the real game). */
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}

    record CopyToClipboard(String value) implements ClickEvent {}
}
