/*
 * Runs the main auction flip menu: deals on or off, profile cycling, min profit, hotkey capture,
 * screen alert threshold, and links to filters, hold mode and more settings. Every control reads
 * and writes the shared config from cfg(). Profile steps apply a whole preset or a saved profile
 * and then send the settings. The capturing flag changes the screen's input handling: while it is
 * set, keyPressed and mouseClicked take the next key or mouse button as the deal hotkey, save it
 * and rebuild the widgets. The hotkey label and hint read the same flag, so they switch to capture
 * prompts.
 */
package net.selbevo.mod;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The auction menu: filters, hotkey, alert, mode. */
public class SelbeVoFlipsScreen extends SelbeVoScreen {

    /**
     * -1 means alert off and 0 means every deal. Larger values are minimum profits in coins.
     */
    private static final long[] ALERT_STEPS = {-1, 0, 5_000_000, 10_000_000, 25_000_000, 50_000_000, 100_000_000};

    /**
     * Package-private, with the same values as the filters screen's profit steps.
     */
    static final long[] PROFIT_STEPS = {0, 500_000, 1_000_000, 2_000_000, 5_000_000, 10_000_000, 25_000_000, 50_000_000};

    /**
     * When set, the next key or non-left mouse button becomes the deal hotkey. A left click
     * cancels.
     */
    private boolean capturing;

    private static final String PROFILE_TIP = "Click: the next profile (Starter, Balanced, Big flips, then your own). Save and share them under More > Profiles. Same as /selbevo profile <name>.";

    public SelbeVoFlipsScreen(Screen parent) {
        this(parent, false);
    }

    /** capture: open straight into grabbing a key. */
    public SelbeVoFlipsScreen(Screen parent, boolean capture) {
        super("Auction flips", parent);
        // With capture true the screen opens already waiting for a key, and the label and hint
        // show capture prompts from the first frame.
        this.capturing = capture;
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        MenuLayout.Flips lay = MenuLayout.flips(height);

        // A supplier, so the line changes as soon as deals are turned on or off.
        text(X, lay.coverage(), () -> cfg.enabled
                ? coverageLine(cfg)
                : Component.literal("Deals in chat are off: nothing shows until you turn them on.")
                      .withStyle(ChatFormatting.GRAY));

        int[] r = lay.rows();

        SelbeVoConfigScreen.dealsToggle(this, X, r[0], half());
        // The label is read through profileLabel, so it follows the active profile. Back from a
        // setup that matches no profile lands on index 0, and useProfile wraps any other index.
        step(right(), r[0], half(),
                this::profileLabel,
                PROFILE_TIP,
                () -> useProfile(cfg, profileIndex(cfg) + 1),
                () -> useProfile(cfg, profileIndex(cfg) < 0 ? 0 : profileIndex(cfg) - 1));

        // Stepping here moves along PROFIT_STEPS. Exact amounts are typed in on the filters
        // screen.
        step(X, r[1], half(),
                () -> cfg.minProfit > 0
                        ? valued("Min profit", FlipChat.fmt(cfg.minProfit))
                        : valued("Min profit", "off"),
                "Only deals that earn at least this much after AH fees. Type any amount under Filters, or /selbevo minprofit 2m.",
                () -> cfg.minProfit = SelbeVoNum.nextStep(cfg.minProfit, PROFIT_STEPS),
                () -> cfg.minProfit = SelbeVoNum.prevStep(cfg.minProfit, PROFIT_STEPS));
        button(X + W - half(), r[1], half(), "Filters...",
                "Min profit, min percent, max price, deal type, sell time, item lists.",
                b -> open(new SelbeVoFiltersScreen(this)));

        // The label is fixed at build time, so the click handler sets it again by hand after
        // entering capture mode.
        button(X, r[2], half(), hotkeyLabel(),
                "Opens the newest deal from chat you have not opened yet (last 3 minutes), in game and inside menus like the AH. Click, then press a key or mouse button. Left click cancels, ESC removes it. Also under Options > Controls > Key Binds. Use at your own risk.",
                b -> {
                    capturing = true;
                    b.setMessage(hotkeyLabel());
                });
        // Forward and back work on alertValue, which turns the two alert fields into one value
        // from ALERT_STEPS.
        step(right(), r[2], half(),
                () -> valued("Screen alert", alertLabel(cfg)),
                "Big text in the middle of the screen when a deal arrives, e.g. DEAL +24.5M, with the item and your deal hotkey below. Pick a profit so it only fires for the big ones. Several deals at once: it shows the best one with +N more. Use at your own risk.",
                () -> setAlert(cfg, SelbeVoNum.nextStep(alertValue(cfg), ALERT_STEPS)),
                () -> setAlert(cfg, SelbeVoNum.prevStep(alertValue(cfg), ALERT_STEPS)));
        button(X, r[3], half(),
                SelbeVoHoldScreen.label(cfg),
                "Hold the deal hotkey to skip sold deals. Use at your own risk.",
                b -> open(new SelbeVoHoldScreen(this)));
        button(right(), r[3], half(), "More...",
                "Chat line, profiles, item lists, example deals, reset.",
                b -> open(new SelbeVoFlipsMoreScreen(this)));

        // A supplier, so the hint changes between the capture prompt, conflict warnings and the
        // normal text.
        text(X, lay.hint(), this::hotkeyHint);
        text(X, lay.risk(), () -> Component.literal("Use at your own risk: hotkey, alert and hold mode.")
                .withStyle(ChatFormatting.GOLD));
        button(X, lay.last(), W, "Done", null, b -> onClose());
    }

    // --- profile shortcut: walk Starter, Balanced, Big flips, then your own ------------------

    private Component profileLabel() {
        String name = SelbeVoPresets.activeName(cfg());
        return name == null
                ? Component.literal("Profile: ").append(Component.literal("your own").withStyle(ChatFormatting.GRAY))
                : valued("Profile", name);
    }

    /** Built-ins first, then the user's profiles. When two share a name, the first match (the preset) wins. */
    private static List<Object> profiles(SelbeVoConfig cfg) {
        // The list mixes SelbeVoPresets.Preset and SelbeVoProfile entries.
        List<Object> all = new ArrayList<>(SelbeVoPresets.ALL);
        // Null entries and profiles without a name are skipped, so profileIndex can compare names
        // without a null check on them.
        if (cfg.profiles != null) {
            for (SelbeVoProfile p : cfg.profiles) if (p != null && p.name != null) all.add(p);
        }
        return all;
    }

    /** -1 when the setup matches nothing. */
    private static int profileIndex(SelbeVoConfig cfg) {
        // When activeName returns null, no name equals it, so the result is -1.
        String name = SelbeVoPresets.activeName(cfg);
        List<Object> all = profiles(cfg);
        for (int i = 0; i < all.size(); i++) {
            Object o = all.get(i);
            String n = o instanceof SelbeVoPresets.Preset p ? p.name() : ((SelbeVoProfile) o).name;
            if (n.equals(name)) return i;
        }
        return -1;
    }

    private void useProfile(SelbeVoConfig cfg, int i) {
        List<Object> all = profiles(cfg);
        // floorMod wraps both ways. With five entries, 5 becomes 0 and -1 becomes 4.
        Object o = all.get(Math.floorMod(i, all.size()));
        if (o instanceof SelbeVoPresets.Preset p) SelbeVoPresets.apply(p, cfg);
        else ((SelbeVoProfile) o).applyTo(cfg);
        // Settings are sent after the profile has been applied to the config.
        SelbeVoMod.sendSettings();
    }

    // --- screen alert: minimum profit for when it fires --------------------------------------

    /** Steps: off, every deal, then rising minimums. */
    private static long alertValue(SelbeVoConfig cfg) {
        // A negative stored minimum while the alert is on reads as 0, "every deal", so it can
        // still be found among the steps.
        return cfg.screenAlert ? Math.max(0, cfg.screenAlertMinProfit) : -1;
    }

    private static void setAlert(SelbeVoConfig cfg, long v) {
        cfg.screenAlert = v >= 0;
        // Turning the alert off leaves the stored minimum as it was.
        if (v >= 0) cfg.screenAlertMinProfit = v;
    }

    private static String alertLabel(SelbeVoConfig cfg) {
        if (!cfg.screenAlert) return "off";
        return cfg.screenAlertMinProfit <= 0 ? "every deal" : "from " + FlipChat.fmt(cfg.screenAlertMinProfit);
    }

    // --- hotkey: capture on click, conflict warning ------------------------------------------

    private Component hotkeyLabel() {
        if (capturing) return Component.literal("> Press a key <").withStyle(ChatFormatting.YELLOW);
        KeyMapping key = SelbeVoMod.OPEN_KEY;
        if (key != null && !key.isUnbound()) {
            // The key name turns red when other key mappings share it and green when none do.
            boolean taken = !SelbeVoHotkey.conflicts(minecraft, key).isEmpty();
            return Component.literal("Deal hotkey: ")
                    .append(key.getTranslatedKeyMessage().copy()
                            .withStyle(taken ? ChatFormatting.RED : ChatFormatting.GREEN));
        }
        return valued("Deal hotkey", "not set");
    }

    private Component hotkeyHint() {
        if (capturing) {
            return Component.literal("Press the key or mouse button. Left click cancels, ESC removes it.")
                    .withStyle(ChatFormatting.GRAY);
        }
        KeyMapping key = SelbeVoMod.OPEN_KEY;
        // Conflicts are shown before the normal hint, so a shared key always gives the red
        // warning, whether or not hold mode is on.
        List<Component> other = SelbeVoHotkey.conflicts(minecraft, key);
        if (!other.isEmpty()) {
            MutableComponent out = Component.literal("Also used by: ").withStyle(ChatFormatting.RED);
            for (int i = 0; i < other.size(); i++) {
                if (i > 0) out.append(Component.literal(", ").withStyle(ChatFormatting.RED));
                out.append(other.get(i).copy().withStyle(ChatFormatting.RED));
            }
            return out.append(Component.literal(". Pick another key.").withStyle(ChatFormatting.RED));
        }
        if (key != null && !key.isUnbound()) {
            Component k = key.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.GRAY);
            // With hold mode on, the hint explains both tapping and holding the key.
            if (SelbeVoHold.enabled()) {
                return Component.literal("Tap ").withStyle(ChatFormatting.DARK_GRAY).append(k)
                        .append(Component.literal(": newest deal. Hold: best deals in a row, skips sold ones.").withStyle(ChatFormatting.DARK_GRAY));
            }
            return Component.empty().append(k)
                    .append(Component.literal(" opens the next newest deal you have not opened yet.").withStyle(ChatFormatting.DARK_GRAY));
        }
        return Component.literal("No hotkey: click a deal line in chat to open it.").withStyle(ChatFormatting.DARK_GRAY);
    }

    private void setHotkey(InputConstants.Key key) {
        // Capture ends for every outcome, including the null that a left click passes to cancel.
        capturing = false;
        if (key != null) {
            SelbeVoMod.OPEN_KEY.setKey(key);
            // resetMapping rebuilds the lookup from keys to mappings so the new key works at once.
            // options.save() then keeps it across restarts.
            KeyMapping.resetMapping();
            minecraft.options.save();
            SelbeVoLog.add("deal hotkey: " + SelbeVoMod.OPEN_KEY.saveString());
        }
        // Rebuilding runs build again, so the hotkey label and the other widgets show the new
        // binding.
        rebuildWidgets();
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (capturing) {
            // ESC clears the binding (UNKNOWN). Any other key becomes the hotkey.
            setHotkey(e.key() == InputConstants.KEY_ESCAPE
                    ? InputConstants.UNKNOWN
                    : InputConstants.getKey(e));
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        if (capturing) {
            // Button 0, the left button, cancels. Any other button is bound as a mouse key.
            // Returning true keeps the click from reaching the widgets underneath.
            setHotkey(e.button() == 0 ? null
                    : InputConstants.Type.MOUSE.getOrCreate(e.button()));
            return true;
        }
        return super.mouseClicked(e, doubleClick);
    }
}
