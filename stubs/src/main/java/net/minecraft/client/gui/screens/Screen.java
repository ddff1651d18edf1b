/* Stand-in for the game's menu screens (not the real game): size, widgets, focus, and the
   dispatch of keys, typed characters and mouse events to them. ESC closes. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    /** stand-in only: the listeners ScreenEvents.afterForeground added since the last init */
    public Event<ScreenEvents.AfterForeground> afterForeground = ScreenEvents.afterForegroundEvent();

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft mc, int width, int height) {
        minecraft = mc;
        font = mc.font;
        this.width = width;
        this.height = height;
        afterForeground = ScreenEvents.afterForegroundEvent();
        rebuildWidgets();
        ScreenEvents.AFTER_INIT.invoker().afterInit(mc, this, width, height);
    }

    protected void init() {}

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** stand-in only: the widgets, in the order they were added */
    public List<AbstractWidget> children() { return widgets; }

    public void tick() {}

    public void removed() {}

    public void onClose() { minecraft.setScreenAndShow(null); }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget w : widgets) w.extractRenderState(g, mouseX, mouseY, delta);
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public boolean keyPressed(KeyEvent e) {
        // Esc always closes here; Minecraft first asks shouldCloseOnEsc, and also moves focus with
        // Tab.
        if (e.key() == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(e);
    }

    public boolean charTyped(CharacterEvent e) { return focused != null && focused.charTyped(e); }

    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(e, doubleClick)) {
                if (widgets.contains(w)) setFocused(w);
                dragging = e.button() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent e) {
        dragging = false;
        return focused != null && focused.mouseReleased(e);
    }

    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        return dragging && focused != null && focused.mouseDragged(e, dx, dy);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget w : widgets) {
            if (w.isMouseOver(mouseX, mouseY) && w.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }
}
