/*
 * Lets the player place and size the mod's panels over a blank outline of the 176 by 222 chest
 * screen, drawing each panel with a sample flip. The config's panels map is the only stored
 * layout. drawn() works out every panel's scale, content and position from it again on each call,
 * and drags, the wheel and the buttons write into it through edit(). A left click picks a panel
 * and records where it was grabbed, each drag event turns the mouse position back into panel
 * units, and release ends the drag. Closing saves the config and returns to the parent screen.
 */
package net.selbevo.mod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Panel layout. A blank chest on screen and the real panel sitting on it, both
 * scaled by PanelScale, so what you edit here is where the panel goes. Drag a
 * panel to move it, scroll over one to resize it, or nudge the selected one
 * with the buttons. Reset puts a panel back where it came from.
 */
public class SelbeVoPanelsScreen extends Screen {

    private static final int WHITE        = 0xFFFFFFFF;

    /**
     * Chest size in screen px, used only to centre the blank backdrop.
     */
    private static final int CHEST_W = 176, CHEST_H = 222;     // vanilla screen

    private final Screen parent;
    /**
     * The first of FlipChat's samples, painted in every panel so there is real content to size and
     * place.
     */
    private final Flip sample;

    /**
     * Starts at the first panel id and is only ever set to a non-null id, so update() and drawing
     * can always look it up.
     */
    private String selected = PanelLayout.IDS.get(0);

    // drag: the point the mouse grabbed minus the panel's 0,0, in panel units
    private String dragging;
    /**
     * Set in mouseClicked and read in mouseDragged, so the grabbed point stays under the cursor
     * instead of the panel's corner jumping to it.
     */
    private int grabX, grabY;

    private Button shownButton, smaller, larger;

    public SelbeVoPanelsScreen(Screen parent) {
        super(Component.literal("Panels"));
        this.parent = parent;
        this.sample = FlipChat.samples().get(0);
    }

    private static SelbeVoConfig cfg() { return SelbeVoMod.CONFIG; }

    private PanelLayout.Place place(String id) {
        return PanelLayout.get(cfg().panels, id);
    }

    private PanelLayout.Place edit(String id) {
        return PanelLayout.edit(cfg().panels, id);
    }

    private int guiScale() { return McCompat.guiScale(minecraft); }

    // ------------------------------------------------------------------
    // Where everything is this frame
    // ------------------------------------------------------------------

    /** One panel: where it sits in panel units, then its rectangle in screen px. */
    private record Drawn(String id, float sc, int x, int y, int w, int h,
            SelbeVoPanel.Content content) {
        /**
         * Left and top round down and right and bottom round up, so the box covers every pixel the
         * scaled panel touches: x=3, w=101, sc=1.5 gives left floor(4.5)=4 and right
         * ceil(156)=156.
         */
        int left() { return (int) Math.floor(x * sc); }
        int top() { return (int) Math.floor(y * sc); }
        int right() { return (int) Math.ceil((x + w) * sc); }
        int bottom() { return (int) Math.ceil((y + h) * sc); }

        boolean hit(double mx, double my) {
            // Half-open test: the right and bottom edge pixels belong to whatever is next to the
            // panel.
            return mx >= left() && mx < right() && my >= top() && my < bottom();
        }
    }

    /**
     * Recomputed on every call from the config, the current gui scale and the current time. The
     * stored place is resolved against the screen size in this panel's units, the panel size and
     * the default spot from dealDefault.
     */
    private Drawn drawn(String id) {
        PanelLayout.Place p = place(id);
        float sc = PanelScale.effective(p.scale, guiScale());
        SelbeVoPanel.Content c = SelbeVoPanel.content(font, sample,
                System.currentTimeMillis());
        int w = SelbeVoPanel.W;
        int[] def = PanelLayout.dealDefault(width, height, 6, sc, w);
        int[] at = PanelLayout.place(p, PanelLayout.units(width, sc),
                PanelLayout.units(height, sc), w, c.h(), def[0], def[1]);
        return new Drawn(id, sc, at[0], at[1], w, c.h(), c);
    }

    // ------------------------------------------------------------------
    // Buttons
    // ------------------------------------------------------------------

    @Override
    protected void init() {
        // Six buttons in one row near the bottom edge, centred as a group: widths add to 288, plus
        // five gaps of 4 gives 308, so on a 428 px wide screen the row starts at x=60.
        int h = MenuLayout.buttonH(height);
        int y = height - h - 4;
        int gap = 4;
        int[] widths = {84, 20, 20, 50, 60, 54};
        int total = gap * (widths.length - 1);
        for (int w : widths) total += w;
        int x = (width - total) / 2;

        // Each action below acts on the selected panel and then calls update() so the Shown label
        // and the -/+ states follow the change.
        shownButton = add(x, y, widths[0], h, shownLabel(),
                "Shows or hides this panel. A hidden panel stays here, dimmed,"
                        + " so it can be shown again.",
                b -> { PanelLayout.Place p = edit(selected); p.shown = !p.shown; update(); });
        x += widths[0] + gap;

        smaller = add(x, y, widths[1], h, Component.literal("-"),
                "Smaller. The mouse wheel over a panel works too.", b -> resize(selected, -1));
        x += widths[1] + gap;
        larger = add(x, y, widths[2], h, Component.literal("+"),
                "Larger. The mouse wheel over a panel works too.", b -> resize(selected, 1));
        x += widths[2] + gap;

        // Reset drops only the selected panel's entry from the panels map. Reset all clears the
        // map for every panel.
        add(x, y, widths[3], h, Component.literal("Reset"),
                "Puts this panel back to its default place and size, shown.", b -> {
                    cfg().panels.remove(selected); update(); });
        x += widths[3] + gap;
        add(x, y, widths[4], h, Component.literal("Reset all"),
                "Puts every panel back to its default place and size.", b -> {
                    cfg().panels.clear(); update(); });
        x += widths[4] + gap;

        add(x, y, widths[5], h, Component.literal("Done"), null, b -> onClose());

        // Called last, once all the buttons exist, so the first label and button states match the
        // selected panel.
        update();
    }

    private Button add(int x, int y, int w, int h, Component label, String tip, Button.OnPress press) {
        Button.Builder b = Button.builder(label, press).bounds(x, y, w, h);
        if (tip != null) b.tooltip(Tooltip.create(Component.literal(tip)));
        return addRenderableWidget(b.build());
    }

    private Component shownLabel() {
        return SelbeVoScreen.onOff("Shown", place(selected).shown);
    }

    /** Reflect the selected panel onto the buttons. */
    private void update() {
        // update() reads the buttons, so it does nothing until init has built them.
        if (shownButton == null) return;
        shownButton.setMessage(shownLabel());
        double s = place(selected).scale;
        // Each button turns inactive when PanelScale says the scale can't move further in that
        // direction at this gui scale.
        smaller.active = PanelScale.canNudge(s, -1, guiScale());
        larger.active = PanelScale.canNudge(s, 1, guiScale());
    }

    /**
     * Used by both the -/+ buttons and the mouse wheel, so both step the scale the same way.
     */
    private void resize(String id, int dir) {
        PanelLayout.Place p = edit(id);
        p.scale = PanelScale.nudge(p.scale, dir, guiScale());
        update();
    }

    // ------------------------------------------------------------------
    // Dragging and wheel
    // ------------------------------------------------------------------

    /** The panel under the mouse, the selected one first so overlaps pick it. */
    private String panelAt(double mx, double my) {
        // Checks the selected panel first because it is drawn on top of the others, so a click
        // where panels overlap goes to the one that is visible.
        if (drawn(selected).hit(mx, my)) return selected;
        for (String id : PanelLayout.IDS)
            if (drawn(id).hit(mx, my)) return id;
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Buttons get the click first. Only an unhandled click can start a drag.
        if (super.mouseClicked(e, doubleClick)) return true;   // a button
        // Only the left button (0) selects and drags a panel. Any other button falls through as
        // unhandled.
        String id = e.button() == 0 ? panelAt(e.x(), e.y()) : null;
        if (id == null) return false;
        selected = id;
        Drawn d = drawn(id);
        dragging = id;
        // Offset in panel units: with the mouse at x 150 and sc 1.5, floor(100)=100, and with the
        // panel at x 80, grabX is 20.
        grabX = (int) Math.floor(e.x() / d.sc()) - d.x();      // grab point, panel units
        grabY = (int) Math.floor(e.y() / d.sc()) - d.y();
        update();
        return true;
    }

    /** Screen px down to panel units, through the panel's own scale. */
    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Without a drag in progress, the event goes to the normal Screen handling.
        if (dragging == null) return super.mouseDragged(e, dx, dy);
        Drawn d = drawn(dragging);
        // Turns the mouse back into panel units and removes the grab offset: mouse x 180 at sc 1.5
        // gives 120, minus grabX 20 puts the panel at x 100.
        int x = (int) Math.floor(e.x() / d.sc()) - grabX;
        int y = (int) Math.floor(e.y() / d.sc()) - grabY;
        PanelLayout.moveTo(edit(dragging), x, y,
                PanelLayout.units(width, d.sc()), PanelLayout.units(height, d.sc()),
                d.w(), d.h());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Ending a drag consumes the release, so the screen's own handling doesn't see it.
        if (dragging != null) { dragging = null; return true; }
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        String id = panelAt(mx, my);
        // Wheel up grows the panel under the mouse and wheel down shrinks it, selecting it first.
        // A purely sideways scroll (scrollY 0) goes to super.
        if (id != null && scrollY != 0) {
            selected = id;
            resize(id, scrollY > 0 ? 1 : -1);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // The save happens here and nowhere else on this screen, so edits reach disk only when the
        // screen is closed with Done or Escape.
        cfg().save();
        SelbeVoLog.add("panels saved: "
                + PanelLayout.describe(cfg().panels));
        // With no parent the screen closes normally. Otherwise the parent screen is shown again.
        if (parent == null) super.onClose();
        else minecraft.setScreenAndShow(parent);
    }

    // ------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Super runs first so the backdrop, panels and text are drawn over the screen background.
        super.extractRenderState(g, mouseX, mouseY, delta);

        // the blank chest the panels sit on
        int cx = (width - CHEST_W) / 2, cy = (height - CHEST_H) / 2;
        // Faint translucent fill with a brighter outline, and the label sits at the chest's
        // centre.
        g.fill(cx, cy, cx + CHEST_W, cy + CHEST_H, 0x30_FFFFFF);
        frame(g, cx, cy, cx + CHEST_W, cy + CHEST_H, 0x60_FFFFFF);
        Component chest = Component.literal("Auction menu").withStyle(ChatFormatting.DARK_GRAY);
        g.text(font, chest, cx + (CHEST_W - font.width(chest)) / 2, cy + CHEST_H / 2 - 4, WHITE);

        // Every other panel is drawn first and the selected one last, which matches panelAt giving
        // the selected panel priority in overlaps.
        for (String id : PanelLayout.IDS)
            if (!id.equals(selected)) drawPanel(g, drawn(id));
        drawPanel(g, drawn(selected));          // on top of the others

        g.centeredText(font, Component.literal(
                "Drag a panel to move it, scroll over it to resize")
                .withStyle(ChatFormatting.GOLD), width / 2, 6, WHITE);
        // The second header line shows the selected panel's name, its effective scale as a
        // percent, and whether it has been moved.
        Drawn d = drawn(selected);
        Component info = Component.literal(PanelLayout.name(selected) + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(PanelScale.percent(d.sc())).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(place(selected).moved() ? ", moved" : ", default place")
                        .withStyle(ChatFormatting.GRAY));
        g.centeredText(font, info, width / 2, 17, WHITE);
    }

    private void drawPanel(GuiGraphicsExtractor g, Drawn d) {
        PanelLayout.Place p = place(d.id());
        // The panel is painted in panel units under a pushed scale. The pop sits in finally so an
        // exception in paint can't leave the scale applied to what follows.
        McCompat.pushScale(g, d.sc());
        try { SelbeVoPanel.paint(g, font, sample, d.content(), d.x(), d.y()); }
        finally { McCompat.popScale(g); }

        // Outline, dimming and label are drawn in screen px, outside the scale, using the rounded
        // bounds from Drawn.
        int l = d.left(), t = d.top(), r = d.right(), b = d.bottom();
        // a hidden panel is dimmed
        if (!p.shown) g.fill(l, t, r, b, 0xA0_000000);

        boolean sel = d.id().equals(selected);
        // The frame sits one px outside the panel on every side, so it doesn't cover panel pixels.
        frame(g, l - 1, t - 1, r + 1, b + 1, sel ? 0xFFFFAA00 : 0xFFAAAAAA);
        Component label = Component.literal(PanelLayout.name(d.id())
                + (p.shown ? "" : " (hidden)")).withStyle(sel ? ChatFormatting.GOLD : ChatFormatting.GRAY);
        // label above the panel, or below it when above would run into the header lines
        int ly = t - 11 >= 28 ? t - 11 : b + 3;
        g.text(font, label, l, ly, WHITE);
    }

    /**
     * Four 1 px lines drawn just inside l..r and t..b.
     */
    private static void frame(GuiGraphicsExtractor g, int l, int t, int r, int b, int c) {
        g.fill(l, t, r, t + 1, c); g.fill(l, b - 1, r, b, c);
        g.fill(l, t, l + 1, b, c); g.fill(r - 1, t, r, b, c);
    }

    static void open(Minecraft mc, Screen parent) {
        mc.setScreenAndShow(new SelbeVoPanelsScreen(parent));
    }
}
