/*
 * A Button whose ordinary press steps forward and whose right click runs a separate back action.
 */
package net.selbevo.mod;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A cycling button: left click steps forward (its press), right click one step back. */
class StepButton extends Button {

    private final Runnable back;

    /**
     * next becomes Button's press handler; back is kept for the right-click path in mouseClicked.
     */
    StepButton(int x, int y, int w, int h, Component label, Button.OnPress next, Runnable back) {
        super(x, y, w, h, label, next, Button.DEFAULT_NARRATION);
        this.back = back;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Button only takes the left button, so the right one is caught here, under the same
        // conditions a left click has to meet: an inactive or hidden button does nothing.
        if (e.button() == 1 && active && visible && isMouseOver(e.x(), e.y())) {
            back.run();
            // Returning true marks the click handled, so super never sees it.
            return true;
        }
        return super.mouseClicked(e, doubleClick);
    }
}
