/* Stand-in for the game window (not the real game): its size in gui pixels and its gui scale. */
package com.mojang.blaze3d.platform;

public final class Window {
    /**
     * Fixed here, while the real window's size and scale follow the actual window.
     */
    public int width = 427, height = 240, guiScale = 2;

    public int getGuiScale() { return guiScale; }
}
