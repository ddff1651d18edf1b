/*
 * Builds the chat-line settings page as a three-column grid of steps, toggles and buttons, each
 * reading and writing the live config through lambdas. Below the grid, an example box shows sample
 * deals rendered by FlipChat.line from the current config. build() decides once whether the
 * example heading fits. extra() checks again each frame before drawing the box, since toggles
 * change its height. The sound step maps the sound flag and its minimum profit onto one value
 * list.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** What a deal line shows, with a live example below. Sound, click, profit colors. */
public class SelbeVoChatScreen extends SelbeVoScreen {

    /**
     * -1 is off and 0 is every deal, the same encoding as the screen alert steps in the flips
     * menu.
     */
    private static final long[] SOUND_STEPS = {-1, 0, 1_000_000, 5_000_000, 10_000_000, 25_000_000, 50_000_000};

    /** Where the example box starts; -1 when the window has no room for it. */
    private int exampleY = -1;

    public SelbeVoChatScreen(Screen parent) {
        super("Chat line", parent);
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        // Both directions flip between the two styles, so back is the same as next.
        Runnable style = () -> cfg.chatStyle = DealLine.classic(cfg.chatStyle) ? DealLine.SELBEVO : DealLine.CLASSIC;
        step(cellX(0), cellY(0), cellW(),
                () -> valued("Style", DealLine.classic(cfg.chatStyle) ? "classic" : "default"),
                "Default: the profit first. Classic: the item first.", style, style);

        show(1, "Price", () -> cfg.showPrice, v -> cfg.showPrice = v);
        show(2, "Sell target", () -> cfg.showTarget, v -> cfg.showTarget = v);
        show(3, "Percent", () -> cfg.showPct, v -> cfg.showPct = v);
        show(4, "Floor", () -> cfg.showFloor, v -> cfg.showFloor = v);
        show(5, "Sales/day", () -> cfg.showVolume, v -> cfg.showVolume = v);
        show(6, "Sell time", () -> cfg.showSellTime, v -> cfg.showSellTime = v);
        show(7, "AH fee", () -> cfg.showFee, v -> cfg.showFee = v);

        // A two-state flip like the style, so one runnable serves both directions.
        Runnable sellFor = () -> cfg.useRealProfit = !cfg.useRealProfit;
        step(cellX(8), cellY(8), cellW(),
                () -> valued("Sell for", cfg.useRealProfit ? "floor-safe" : "target"),
                "The profit the line shows and your filters count. Floor-safe: sold at the lower of "
                        + "target and floor (the cheapest listing). Target: sold at the recent sales price.",
                sellFor, sellFor);
        // The current value is read from the config each time, then the next or previous step is
        // written back through setSound.
        step(cellX(9), cellY(9), cellW(),
                () -> valued("Sound", soundLabel(cfg)),
                "A sound when a deal arrives. Pick a profit so it only plays for the big ones.",
                () -> setSound(cfg, SelbeVoNum.nextStep(soundValue(cfg), SOUND_STEPS)),
                () -> setSound(cfg, SelbeVoNum.prevStep(soundValue(cfg), SOUND_STEPS)));
        Runnable click = () -> cfg.clickAction = "copy".equals(cfg.clickAction) ? "open" : "copy";
        step(cellX(10), cellY(10), cellW(),
                () -> valued("Click", "copy".equals(cfg.clickAction) ? "copy command" : "open auction"),
                "What clicking a deal line does: open the auction, or copy its /viewauction command.",
                click, click);
        button(cellX(11), cellY(11), cellW(), "Profit colors...",
                "The profit's color by how big the deal is.",
                b -> open(new SelbeVoRulesScreen(this)));
        // Done takes the last row's right-hand cell, where Back and Done sit in the other menus.
        button(cellX(14), cellY(14), cellW(), "Done", null, b -> onClose());

        // The example starts 6 px under the Done row, with 12 px for its heading.
        int y = cellY(14) + H + 6;
        // The head only goes up when the example fits below it now; the box itself is checked
        // again every frame, since a toggle changes its height.
        exampleY = -1;
        // exampleY is reset first, so a rebuild in a window that is too short leaves the box off.
        if (MenuLayout.fits(y + 12 + chatBoxHeight(W, examples()), height)) {
            head(y, "Example", null, 0);
            exampleY = y + 12;
        }
    }

    /** A toggle for one part of the line, in grid cell {@code i}. */
    private void show(int i, String label, BooleanSupplier get, Consumer<Boolean> set) {
        toggle(cellX(i), cellY(i), cellW(), label, null, get, set);
    }

    /**
     * Three cells share W less two 6 px gaps, so with W 300 each cell is 96 wide.
     */
    private int cellW() { return (W - 12) / 3; }

    /**
     * Cell i sits in column i % 3 and row i / 3: cell 10 is column 1 of row 3, at X + 102 when W
     * is 300.
     */
    private int cellX(int i) { return X + (i % 3) * (cellW() + 6); }

    private int cellY(int i) { return MenuLayout.TOP + (i / 3) * GAP; }

    /** Built each frame from the current config, so the example follows every change. */
    private List<Component> examples() {
        List<Component> out = new ArrayList<>();
        // One line per FlipChat sample, so the example shows every sample deal.
        for (Flip f : FlipChat.samples()) out.add(FlipChat.line(f, cfg()));
        return out;
    }

    @Override
    protected void extra(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (exampleY < 0) return;
        List<Component> lines = examples();
        // If the box no longer fits after a toggle, it is simply not drawn that frame.
        if (MenuLayout.fits(exampleY + chatBoxHeight(W, lines), height)) drawChatBox(g, X, exampleY, W, lines);
    }

    // --- sound: off, every deal, then rising minimums ----------------------------------------

    private static long soundValue(SelbeVoConfig cfg) {
        // Off maps to -1, the first step. A negative stored minimum counts as every deal.
        return cfg.sound ? Math.max(0, cfg.soundMinProfit) : -1;
    }

    private static void setSound(SelbeVoConfig cfg, long v) {
        // Any step from 0 up turns the sound on; only a negative step turns it off.
        cfg.sound = v >= 0;
        // Turning the sound off leaves soundMinProfit untouched.
        if (v >= 0) cfg.soundMinProfit = v;
    }

    private static String soundLabel(SelbeVoConfig cfg) {
        if (!cfg.sound) return "off";
        // A stored minimum of 0 or less reads as every deal, matching soundValue().
        return cfg.soundMinProfit <= 0 ? "every deal" : "from " + FlipChat.fmt(cfg.soundMinProfit);
    }
}
