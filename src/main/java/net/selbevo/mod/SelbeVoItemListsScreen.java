/*
 * Settings page for the two item lists: build places an explanation, a labelled text box for each
 * list and a Done button. Each box writes its text straight into the config on every edit and
 * calls changed, so this page and the /selbevo bl and wl commands edit the same strings.
 */
package net.selbevo.mod;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The item blacklist and whitelist, the same lists /selbevo bl and /selbevo wl edit. */
public class SelbeVoItemListsScreen extends SelbeVoScreen {

    /** Room for a long list; EditBox would otherwise stop at 32 characters. */
    private static final int MAX_LEN = 1000;

    public SelbeVoItemListsScreen(Screen parent) {
        super("Item lists", parent);
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        // Width kept for the labels; each box starts this far right and takes the rest of the row.
        int labelW = 70;
        int y = MenuLayout.TOP;
        y += para(X, y, W, Component.literal(
                "Comma separated item names or ids, e.g. \"juju shortbow, HYPERION\". "
                        + "The blacklist wins over the whitelist. Same as /selbevo bl and /selbevo wl.")
                .withStyle(ChatFormatting.GRAY)) + 6;

        label(X, y, "Never show");
        // The placeholder shows while the list is empty, as an empty blacklist hides nothing.
        box(X + labelW, y, W - labelW, cfg.blacklist, "nothing hidden", MAX_LEN, s -> {
            cfg.blacklist = s;
            changed();
        });
        y += GAP;

        label(X, y, "Only show");
        box(X + labelW, y, W - labelW, cfg.whitelist, "every item", MAX_LEN, s -> {
            cfg.whitelist = s;
            changed();
        });
        // A little extra room above Done, beyond the usual row gap.
        y += GAP + 4;

        button(X, y, W, "Done", null, b -> onClose());
    }
}
