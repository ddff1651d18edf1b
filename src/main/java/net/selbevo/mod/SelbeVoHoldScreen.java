/*
 * Settings page for hold mode: build stacks a grey explanation, the on/off toggle bound to
 * cfg.hold and a Done button, moving y down after each row.
 */
package net.selbevo.mod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Hold mode for the deal hotkey: what it does, and the switch. */
public class SelbeVoHoldScreen extends SelbeVoScreen {

    public SelbeVoHoldScreen(Screen parent) {
        super("Hold mode", parent);
    }

    /** The label of the button that opens this screen, so the flips menu shows the state. */
    static Component label(SelbeVoConfig cfg) {
        // Built from cfg.hold at call time, so the menu button shows the current state each time
        // it is labelled.
        return onOff("Hold mode", cfg.hold);
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        int y = MenuLayout.TOP;
        // para returns the height it used, and the extra 6 leaves a gap before the toggle.
        y += para(X, y, W, Component.literal(
                "Tap the deal hotkey: the newest deal. Hold it: the best deals of the last 3 minutes, "
                        + "one after another, skipping the ones you opened and the locked and sold ones. "
                        + "Use at your own risk.").withStyle(ChatFormatting.GRAY)) + 6;
        // toggle() only marks the config dirty; onClose() writes it.
        toggle(X, y, W, "Hold mode", null, () -> cfg.hold, v -> cfg.hold = v);
        y += GAP;
        button(X, y, W, "Done", null, b -> onClose());
    }
}
