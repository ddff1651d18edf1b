/* Stand-in for the game's mouse state (not the real game): which buttons are held. */
package net.minecraft.client;

public class MouseHandler {
    private final boolean[] pressed = new boolean[3];

    public boolean isLeftPressed() { return pressed[0]; }

    public boolean isRightPressed() { return pressed[1]; }

    public boolean isMiddlePressed() { return pressed[2]; }

    /** stand-in only: the launcher presses and releases buttons */
    public void setPressed(int button, boolean down) {
        if (button >= 0 && button < 3) pressed[button] = down;
    }
}
