/* Stand-in for the game's clipboard access (not the real game). */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) {
        // Kept in a field here, not in the system clipboard.
        clipboard = text;
        Minecraft.getInstance().show("[clipboard] " + text);
    }
}
