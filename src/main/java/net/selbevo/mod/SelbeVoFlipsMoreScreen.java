/*
 * Shows a second page of flip settings that leads to sub-screens for the chat line, profiles and
 * item lists. It can also push sample deals into chat and reset the config to the recommended
 * setup. Rows come from MenuLayout, which is given the screen height and the number of lines the
 * help text wraps to. The reset needs two clicks, tracked in confirmReset.
 */
package net.selbevo.mod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** More flip settings: chat line, profiles, item lists, example deals, reset. */
public class SelbeVoFlipsMoreScreen extends SelbeVoScreen {

    /** Command help shown under the buttons. */
    static final String HELP =
            "Also by command: /selbevo flip, /selbevo minprofit 2m, /selbevo bl add <item>, /selbevo profile <name>. "
            + "/selbevo help lists them all.";

    /**
     * True between the first and second click on the reset button. build clears it, so rebuilding
     * the screen drops a pending confirmation.
     */
    private boolean confirmReset;

    public SelbeVoFlipsMoreScreen(Screen parent) {
        super("Auction flips: more", parent);
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        confirmReset = false;
        Component help = Component.literal(HELP).withStyle(ChatFormatting.DARK_GRAY);
        // The layout needs the line count of the help text at width W so that the rows below it do
        // not overlap it.
        MenuLayout.FlipsMore lay = MenuLayout.flipsMore(height, lines(help, W));
        int[] r = lay.rows();
        button(X, r[0], half(), "Chat line...",
                "What a deal line shows, with a live example. Sound, click, profit colors.",
                b -> open(new SelbeVoChatScreen(this)));
        button(right(), r[0], half(), "Profiles...",
                "Ready-made and your own filter sets: switch, save and share.",
                b -> open(new SelbeVoProfilesScreen(this)));
        button(X, r[1], half(), "Blacklist / whitelist...",
                "Never show some items (blacklist), or show only some (whitelist). Same as /selbevo bl and /selbevo wl.",
                b -> open(new SelbeVoItemListsScreen(this)));
        button(right(), r[1], half(), "Show example deals",
                "Closes this menu and puts two example deals in chat, like /selbevo test.", b -> {
                    // The menu is closed first so the example lines appear in chat with no screen
                    // over them.
                    closeMenu();
                    for (Flip f : FlipChat.samples()) {
                        // Each sample is marked with the auction id "test" before it is displayed
                        // with the current config.
                        f.auctionId = "test";
                        FlipChat.display(f, cfg);
                    }
                });

        para(X, lay.help(), W, help);

        button(X, lay.last(), half(), "Reset to recommended",
                "Sets filters, chat line, colors and sound back to the recommended setup (Balanced, sound from 10M). "
                        + "Item lists, profiles, hotkey and key stay. Click twice.", b -> {
                    // The first click only arms the reset and changes the label. The config is
                    // reset only on a second click while armed.
                    if (!confirmReset) {
                        confirmReset = true;
                        b.setMessage(Component.literal("Click again to reset").withStyle(ChatFormatting.YELLOW));
                    } else {
                        confirmReset = false;
                        cfg.applyRecommended();
                        // changed() runs after applyRecommended so the reset values are handled
                        // like any other edit on this screen.
                        changed();
                        b.setMessage(Component.literal("Recommended setup applied").withStyle(ChatFormatting.GREEN));
                    }
                });
        button(right(), lay.last(), half(), "Back", null, b -> onClose());
    }
}
