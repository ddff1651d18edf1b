/*
 * Edits the filters that decide which deals reach chat and writes each change straight into the
 * shared config from cfg(). Min profit and min percent are text boxes with a » step button beside
 * them. The step button only rewrites the box text, and the box's responder then parses, validates
 * and stores the value. Max price, deal type and sell time are step buttons whose forward and back
 * actions map the current config to an index in a fixed table and then move along it. The max
 * price label shows the live purse, so tick() refreshes it.
 */
package net.selbevo.mod;

import java.util.function.Consumer;
import java.util.function.LongSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Which deals reach chat: profit, percent, price, deal type, sell time, item lists. */
public class SelbeVoFiltersScreen extends SelbeVoScreen {

    /**
     * Steps for the » button of the min profit row, in coins.
     */
    private static final long[] PROFIT_STEPS = {0, 500_000, 1_000_000, 2_000_000, 5_000_000, 10_000_000, 25_000_000, 50_000_000};
    /**
     * Whole-number percent steps for the » button of the min percent row. The first step, 0, is
     * shown as an empty box.
     */
    private static final long[] PCT_STEPS = {0, 5, 10, 15, 20, 30, 50};
    /** Step order along the walk: off, purse (-1), fixed ladder. */
    private static final long[] PRICE_STEPS = {0, -1, 10_000_000, 50_000_000, 100_000_000, 500_000_000, 1_000_000_000};
    /** Each step trims more slow sellers. 0 shows everything. */
    private static final long[] SELL_WITHIN = {0, 86400, 21600, 7200, 1800}; // any / 1d / 6h / 2h / 30m
    /**
     * Each pair is {showBin, showAuctions}. The combination with both off has no entry, so
     * typeIndex maps it to index 0.
     */
    private static final boolean[][] DEAL_TYPES = {{true, true}, {true, false}, {false, true}};

    /**
     * Kept so tick() can rewrite its label, because the purse part of the label changes while the
     * screen is open.
     */
    private Button priceBtn;

    public SelbeVoFiltersScreen(Screen parent) {
        super("Filters", parent);
    }

    @Override
    public void tick() {
        super.tick();
        // Without this refresh the "my purse (...)" figure would stay at its value from when the
        // screen was built.
        if (priceBtn != null) priceBtn.setMessage(valued("Max price", maxPriceLabel(cfg())));
    }

    @Override
    protected void build() {
        SelbeVoConfig cfg = cfg();
        int y = MenuLayout.TOP;
        // The line is passed as a supplier, so it is rebuilt from the current config each time it
        // is drawn.
        text(X, y, () -> coverageLine(cfg));
        y += 16;

        coinRow(y, "Min profit", "off", PROFIT_STEPS,
                "Only deals that earn at least this much after AH fees. Type 2m, 500k, 1.5b or click \u00bb for the next step.",
                () -> cfg.minProfit, v -> cfg.minProfit = v);
        y += GAP;

        pctRow(y);
        y += GAP;

        // Back from a setup that matches no step (index -1) lands on step 0, "off". Back from step
        // 0 asks for index -1, which setPriceStep wraps round to the last step, 1b.
        priceBtn = step(X, y, half(),
                () -> valued("Max price", maxPriceLabel(cfg)),
                "Hides deals that cost more. My purse: reads the coins in your sidebar every second, so you only see what you can buy right now.",
                () -> setPriceStep(cfg, priceIndex(cfg) + 1),
                () -> setPriceStep(cfg, priceIndex(cfg) < 0 ? 0 : priceIndex(cfg) - 1));
        // Adding DEAL_TYPES.length - 1 steps back without a negative index, because setDealType
        // uses plain %. For example, index 0 gives 0 + 3 - 1 = 2, "auctions only".
        step(right(), y, half(),
                () -> valued("Deals", dealType(cfg)),
                "BIN: buy instantly. Auction: you have to bid and may be outbid.",
                () -> setDealType(cfg, typeIndex(cfg) + 1),
                () -> setDealType(cfg, typeIndex(cfg) + DEAL_TYPES.length - 1));
        y += GAP;

        step(X, y, half(), () -> valued("Sells within", sellWithinLabel(cfg.maxSellTimeS)),
                "Hides items that usually take longer to sell at the sell price. Rough estimate from past sales, so real sell times can be quite different. Deals without an estimate are never hidden.",
                () -> cfg.maxSellTimeS = SelbeVoNum.nextStep(cfg.maxSellTimeS, SELL_WITHIN),
                () -> cfg.maxSellTimeS = SelbeVoNum.prevStep(cfg.maxSellTimeS, SELL_WITHIN));
        // The count is read once, when the screen is built. The button gets its new count when
        // build runs again.
        button(right(), y, half(), itemListsLabel(cfg),
                "Optional: show only some items, or never show others.",
                b -> open(new SelbeVoItemListsScreen(this)));
        y += GAP + 2;

        // para returns the height the wrapped text used, so the Done button sits 4 pixels under
        // the paragraph whatever its length.
        y += para(X, y, W, Component.literal("Profit counts the real sell price: recent sales, or just under the cheapest listing if someone sells cheaper. AH fees included.")
                .withStyle(ChatFormatting.GRAY)) + 4;
        button(X, y, W, "Done", null, b -> onClose());
    }

    /** A row with a text field and a step button that are always together, in one row. */
    private void coinRow(int y, String label, String hint, long[] steps, String tip,
                         LongSupplier get, Consumer<Long> set) {
        int labelW = 70, stepW = 20;
        label(X, y, label);
        // The box is first built with a no-op responder because the real responder must refer to
        // box itself. The width leaves a 4 pixel gap before the step button.
        EditBox box = box(X + labelW, y, W - labelW - stepW - 4,
                SelbeVoNum.editCoins(get.getAsLong()), hint, 24, s -> {});
        box.setResponder(s -> {
            // A value that cannot be parsed comes back as the default -1. The box is then marked
            // invalid, and the config keeps its last good value.
            long v = SelbeVoNum.parseCoins(s, -1);
            valid(box, v >= 0);
            if (v >= 0) {
                set.accept(v);
                changed();
            }
        });
        box.setTooltip(Tooltip.create(Component.literal(tip)));
        // The step button only changes the box text, and setValue then triggers the responder
        // above, which stores the value. The next step is worked out from the stored value, not
        // from the box text.
        step(X + W - stepW, y, stepW, () -> Component.literal("\u00BB"), "Next step.",
                () -> box.setValue(SelbeVoNum.editCoins(SelbeVoNum.nextStep(get.getAsLong(), steps))),
                () -> box.setValue(SelbeVoNum.editCoins(SelbeVoNum.prevStep(get.getAsLong(), steps))));
    }

    /** Min percent as a row with easy advancement, same as the coin rows. */
    private void pctRow(int y) {
        SelbeVoConfig cfg = cfg();
        int labelW = 70, stepW = 20;
        label(X, y, "Min percent");
        // An off value (0) shows as an empty box so that the "off" hint appears.
        EditBox box = box(X + labelW, y, W - labelW - stepW - 4,
                cfg.minPct > 0 ? trimPct(cfg.minPct) : "", "off", 12, s -> {});
        box.setResponder(s -> {
            double v = SelbeVoNum.parsePct(s, -1);
            // Percents above 10,000 are rejected like unparseable text and are not stored.
            boolean ok = v >= 0 && v <= 10_000;
            valid(box, ok);
            if (ok) {
                cfg.minPct = v;
                changed();
            }
        });
        box.setTooltip(Tooltip.create(Component.literal(
                "Profit as a percent of the buy price. Deals must reach min profit AND min percent.")));
        step(X + W - stepW, y, stepW, () -> Component.literal("\u00BB"), "Next step.",
                () -> {
                    // A fractional value is floored going forward and ceiled going back. For 12.5,
                    // the forward step starts from 12 and the back step from 13.
                    long next = SelbeVoNum.nextStep((long) Math.floor(cfg.minPct), PCT_STEPS);
                    box.setValue(next > 0 ? Long.toString(next) : "");
                },
                () -> {
                    long prev = SelbeVoNum.prevStep((long) Math.ceil(cfg.minPct), PCT_STEPS);
                    box.setValue(prev > 0 ? Long.toString(prev) : "");
                });
    }

    /** Position in PRICE_STEPS for the current price filter, -1 when it matches no step. */
    private static int priceIndex(SelbeVoConfig cfg) {
        // Purse mode with no fixed cap is step 1. Purse mode with a fixed cap, shown as "X or
        // purse", matches no step.
        if (cfg.maxPriceFromPurse) return cfg.maxPrice <= 0 ? 1 : -1;
        for (int i = 0; i < PRICE_STEPS.length; i++) {
            // The -1 purse marker is skipped so it is never compared with a stored maxPrice.
            if (PRICE_STEPS[i] >= 0 && PRICE_STEPS[i] == cfg.maxPrice) return i;
        }
        return -1;
    }

    private static void setPriceStep(SelbeVoConfig cfg, int i) {
        // The double modulo wraps both ways: i = -1 gives (-1 % 7 + 7) % 7 = 6, and i = 7 gives 0.
        long v = PRICE_STEPS[(i % PRICE_STEPS.length + PRICE_STEPS.length) % PRICE_STEPS.length];
        // The -1 step switches on purse mode with maxPrice 0. Any other step switches purse mode
        // off.
        cfg.maxPriceFromPurse = v < 0;
        cfg.maxPrice = Math.max(0, v);
    }

    static String maxPriceLabel(SelbeVoConfig cfg) {
        if (cfg.maxPriceFromPurse) {
            long purse = SelbeVoPurse.get();
            // A negative purse reading is shown as "not seen" rather than as a number.
            String p = purse >= 0 ? "my purse (" + FlipChat.fmt(purse) + ")" : "my purse (not seen)";
            // When a fixed cap is set as well, the label shows the cap and leaves out the purse
            // figure.
            return cfg.maxPrice > 0 ? FlipChat.fmt(cfg.maxPrice) + " or purse" : p;
        }
        return cfg.maxPrice > 0 ? FlipChat.fmt(cfg.maxPrice) : "no limit";
    }

    private static int typeIndex(SelbeVoConfig cfg) {
        for (int i = 0; i < DEAL_TYPES.length; i++) {
            if (DEAL_TYPES[i][0] == cfg.showBin && DEAL_TYPES[i][1] == cfg.showAuctions) return i;
        }
        return 0;
    }

    private static void setDealType(SelbeVoConfig cfg, int i) {
        // Plain % here needs i to be zero or more. The back action in build adds the length for
        // this reason.
        boolean[] t = DEAL_TYPES[i % DEAL_TYPES.length];
        cfg.showBin = t[0];
        cfg.showAuctions = t[1];
    }

    private static String dealType(SelbeVoConfig cfg) {
        if (cfg.showBin && cfg.showAuctions) return "BIN + auctions";
        if (cfg.showBin) return "BIN only";
        return cfg.showAuctions ? "auctions only" : "none";
    }

    /** Label for a sell-time limit in seconds; 0 or less means any. */
    static String sellWithinLabel(long seconds) {
        if (seconds <= 0) return "any";
        // Anything from 86400 seconds up is labelled "1 day". For example, 21600 is passed to
        // FlipChat.duration.
        return "~" + (seconds >= 86400 ? "1 day" : FlipChat.duration(seconds));
    }

    private static int count(String list) {
        int n = 0;
        // Blank parts are not counted, so "a,,b, " counts 2 and null counts 0.
        if (list != null) for (String t : list.split(",")) if (!t.isBlank()) n++;
        return n;
    }

    private static Component itemListsLabel(SelbeVoConfig cfg) {
        int only = count(cfg.whitelist), never = count(cfg.blacklist);
        if (only == 0 && never == 0) {
            return Component.literal("Item lists: ").append(Component.literal("none").withStyle(ChatFormatting.GRAY));
        }
        String v = only > 0 && never > 0 ? "only " + only + ", never " + never
                : only > 0 ? "only " + only : "never " + never;
        return valued("Item lists", v);
    }
}
