/* Stand-in for the game's widget base (not the real game): bounds, label, tooltip, focus, and
   a left click inside the bounds; drawing records one line. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    public boolean active = true, visible = true;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    protected boolean isValidClickButton(int button) { return button == 0; }

    /**
     * No click sound plays here; Minecraft's widget plays the button-down sound before onClick.
     */
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        if (!active || !visible || !isValidClickButton(e.button()) || !isMouseOver(e.x(), e.y())) return false;
        onClick(e, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent e, boolean doubleClick) {}

    /**
     * Always false here; Minecraft's widget passes a left-button release or drag on to onRelease
     * or onDrag.
     */
    public boolean mouseReleased(MouseButtonEvent e) { return false; }

    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) { return false; }

    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(KeyEvent e) { return false; }

    public boolean charTyped(CharacterEvent e) { return false; }

    /** the label as drawn */
    protected String shownText() { return message.getString(); }

    /**
     * Nothing is drawn; one recorded line holds the class name, bounds, label, flags and tooltip
     * text.
     */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        g.record(getClass().getSimpleName().toLowerCase() + " " + x + "," + y + " " + width + "x" + height
                + " '" + shownText() + "'" + (active ? "" : " (inactive)") + (focused ? " (focused)" : "")
                + (tooltip != null ? "  tip: " + tooltip.message().getString() : ""));
    }
}
