package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Profit color rules, as a list: each row reads as a sentence, with a coin threshold, a percent
 * threshold and the color it gives.
 */
public class SelbeVoRulesScreen extends SelbeVoScreen {
    private static final String[] COLORS = {
            "GREEN","DARK_GREEN","YELLOW","GOLD","RED","LIGHT_PURPLE","DARK_PURPLE","AQUA","BLUE","WHITE"
    };

    /** The most rules the list can hold. */
    private static final int MAX_RULES = 5;

    public SelbeVoRulesScreen(Screen parent) {
        super("Profit colors", parent);
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        // The field is replaced with a mutable copy, or the defaults, and nulls are removed.
        // build() then relies on a non-empty list of non-null rules.
        cfg.colorRules = (cfg.colorRules == null || cfg.colorRules.isEmpty())
                ? ColorRule.defaults() : new ArrayList<>(cfg.colorRules);
        cfg.colorRules.removeIf(r -> r == null);
    }

    @Override
    protected void build() {
        List<ColorRule> rules = cfg().colorRules;
        int y = MenuLayout.TOP;

        y += para(X, y, W, Component.literal(
                "Checked top to bottom: the first rule the deal reaches colors its profit. No match = green.")
                .withStyle(ChatFormatting.GRAY)) + 6;

        // One row per rule. The coin field takes whatever width the other columns leave.
        final int delW = 20;
        final int colorW = 96;
        final int pctW = 64;
        // The 18 is three 6 px gaps: coin|pct, pct|color and color|delete. For example, with W =
        // 300 the coin field is 300-96-64-20-18 = 102 wide.
        final int coinW = W - colorW - pctW - delW - 18;

        // Column headings, so a row reads as a sentence: profit *from* N coins *and* % from M is red.
        text(X, y, () -> Component.literal("Profit from").withStyle(ChatFormatting.DARK_GRAY));
        text(X + coinW + 6, y, () -> Component.literal("and % from").withStyle(ChatFormatting.DARK_GRAY));
        text(X + coinW + pctW + 12, y, () -> Component.literal("Color").withStyle(ChatFormatting.DARK_GRAY));
        y += 11;

        for (int i = 0; i < rules.size(); i++) {
            final ColorRule r = rules.get(i);

            // The real responder is attached on the next line, because its lambda refers to this
            // box, and a variable cannot be used inside its own initializer.
            EditBox coins = box(X, y, coinW, SelbeVoNum.editCoins(r.minProfit), "0", 24, s -> {});
            coins.setResponder(s -> {
                // Unparsable text turns the box red and leaves the rule at its last good value.
                long v = SelbeVoNum.parseCoins(s, -1);
                valid(coins, v >= 0);
                if (v >= 0) { r.minProfit = v; changed(); }
            });

            // A zero percent is shown as an empty box, so the "0" hint appears instead.
            EditBox pct = box(X + coinW + 6, y, pctW, r.minPct > 0 ? trimPct(r.minPct) : "", "0", 12, s -> {});
            pct.setResponder(s -> {
                double v = SelbeVoNum.parsePct(s, -1);
                // Accepted range is 0 to 10 000 inclusive. Anything else is flagged and not
                // stored.
                boolean ok = v >= 0 && v <= 10_000;
                valid(pct, ok);
                if (ok) { r.minPct = v; changed(); }
            });

            step(X + coinW + pctW + 12, y, colorW,
                    () -> colorLabel(r.color), "Click for the next color.",
                    () -> r.color = nextColor(r.color, 1), () -> r.color = nextColor(r.color, -1));

            button(X + W - delW, y, delW, Component.literal("X").withStyle(ChatFormatting.RED), "Delete this rule", b -> {
                // Never leave the list empty: an empty list is replaced by the defaults when this
                // screen opens again anyway.
                if (rules.size() > 1) {
                    rules.remove(r);
                    changed();
                    // The rows are laid out from the list, so the whole screen is rebuilt after a
                    // removal.
                    rebuildWidgets();
                }
            });
            y += GAP;
        }

        y += 4;
        button(X, y, half(), "Add rule", "Up to " + MAX_RULES + " rules.",
                b -> {
                    if (rules.size() < MAX_RULES) {
                        rules.add(new ColorRule(0, 0, "GREEN"));
                        changed();
                        rebuildWidgets();
                    }
                }).active = rules.size() < MAX_RULES;
        button(right(), y, half(), "Done", null, b -> onClose());
    }

    private static Component colorLabel(String color) {
        ChatFormatting f = FlipChat.byName(color);
        String name = color == null ? "?" : color.toLowerCase().replace('_', ' ');
        return f == null ? Component.literal(name) : Component.literal(name).withStyle(f);
    }

    private static String nextColor(String c, int delta) {
        for (int i = 0; i < COLORS.length; i++) {
            // floorMod wraps both ways: one step back from GREEN gives WHITE.
            if (COLORS[i].equalsIgnoreCase(c)) return COLORS[Math.floorMod(i + delta, COLORS.length)];
        }
        // A null or unlisted color restarts the cycle at GREEN.
        return COLORS[0];
    }
}
