package net.selbevo.mod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Renders an accepted flip as a short chat line, and decides whether a flip passes the deal
 * filters.
 *
 * The headline profit follows the "Sell for" mode (useRealProfit). Hovering opens a detailed
 * tooltip; clicking views the auction or copies the /viewauction command.
 *
 * Filters (0 = disabled): minProfit, minPct, maxPrice, and maxSellTimeS (in seconds), plus the
 * whitelist, blacklist and the BIN / auction toggles.
 */
public class FlipChat {
    /**
     * Auction IDs remembered by item name, so a shown item's name can be resolved back to its
     * auction. Insertion-ordered and capped so it stays bounded.
     */
    private static final LinkedHashMap<String, Object[]> RECENT = new LinkedHashMap<>();
    private static final int RECENT_MAX = 80;

    /**
     * Recently shown flips by auction uuid. Newest entries are at the end of the LinkedHashMap;
     * the size is bounded by BY_ID_MAX and trimmed oldest-first.
     */
    private static final LinkedHashMap<String, Flip> BY_ID = new LinkedHashMap<>();
    private static final int BY_ID_MAX = 60;

    /**
     * The most recent flips received, regardless of whether they pass the filters. Used for the
     * coverage readout, which needs every flip seen as the denominator. Keyed by auction uuid
     * so duplicates collapse.
     */
    private static final LinkedHashMap<String, Flip> RECEIVED = new LinkedHashMap<>();
    private static final int RECEIVED_MAX = 300;

    /**
     * The most recently shown deals, newest first, capped at SHOWN_MAX.
     */
    private static final ArrayDeque<Flip> SHOWN = new ArrayDeque<>();
    private static final int SHOWN_MAX = 40;

    /** The first recent deal still inside the window that was not opened yet. */
    public static synchronized Flip nextToOpen(long windowMs) {
        long now = System.currentTimeMillis();
        for (Flip f : SHOWN) {
            if (now - f.shownAt > windowMs) {
                // This early exit relies on shown() always stamping the current time and adding at
                // the front, so shownAt never increases toward the back.
                return null;          // newest-first list: nothing older can fit either
            }
            if (!f.opened) {
                return f;
            }
        }
        return null;
    }

    /** Every recent deal still inside the window, newest first. */
    public static synchronized List<Flip> shownSince(long windowMs) {
        long now = System.currentTimeMillis();
        List<Flip> out = new ArrayList<>();
        for (Flip f : SHOWN) {
            if (now - f.shownAt > windowMs) {
                break;
            }
            out.add(f);
        }
        return out;
    }

    /** True when any deal was shown inside the window. */
    public static synchronized boolean anyShownSince(long windowMs) {
        Flip f = SHOWN.peekFirst();
        return f != null && System.currentTimeMillis() - f.shownAt <= windowMs;
    }

    /** Marks the deal shown and moves it to the front of the recent list. */
    private static synchronized void shown(Flip flip) {
        flip.shownAt = System.currentTimeMillis();
        // Removing first keeps a flip from appearing twice; the list is at most SHOWN_MAX long, so
        // the linear scan stays short.
        SHOWN.remove(flip);                   // a repeat printing moves to the front
        SHOWN.addFirst(flip);
        while (SHOWN.size() > SHOWN_MAX) {
            SHOWN.removeLast();
        }
    }

    public static synchronized void remember(Flip flip) {
        if (flip == null || flip.auctionId == null) {
            return;
        }
        BY_ID.put(flip.auctionId, flip);
        trim(BY_ID, BY_ID_MAX);
    }

    /** The flip that printed this auction recently, or null. */
    public static synchronized Flip byAuctionId(String uuid) {
        return uuid == null ? null : BY_ID.get(uuid);
    }

    public static synchronized void remember(String itemName, String auctionId) {
        if (itemName == null || auctionId == null) {
            return;
        }
        RECENT.put(itemName, new Object[]{auctionId, System.currentTimeMillis()});
        trim(RECENT, RECENT_MAX);
    }

    public static synchronized String lookupAuctionId(String itemName) {
        Object[] hit = itemName == null ? null : RECENT.get(itemName);
        if (hit == null) {
            return null;
        }
        // The timestamp is stored as a boxed long by remember, so the cast holds. Entries older
        // than 600,000 ms are ignored but are only evicted by trimming.
        if (System.currentTimeMillis() - (Long) hit[1] > 600_000L) {
            return null; // older than 10 minutes
        }
        return (String) hit[0];
    }

    /** Records a received flip, so coverage can be measured against RECEIVED. */
    public static synchronized void received(Flip flip) {
        if (flip == null) {
            return;
        }
        // Without an auction id, name and price together stand in as the key, so the same listing
        // seen twice still collapses into one entry.
        String key = flip.auctionId != null ? flip.auctionId : flip.name + "|" + flip.price;
        // Re-putting an existing key keeps its old position in a LinkedHashMap, so the entry is
        // removed first to make a re-received flip the newest and the last one trimmed.
        RECEIVED.remove(key);
        RECEIVED.put(key, flip);
        trim(RECEIVED, RECEIVED_MAX);
    }

    /** {kept, received} over the recent-flip buffer for the given config. */
    public static synchronized int[] coverage(SelbeVoConfig cfg) {
        // passes() reads the purse on every call, so the count reflects the current purse as well
        // as the config.
        int kept = 0;
        for (Flip f : RECEIVED.values()) {
            if (passes(f, cfg)) {
                kept++;
            }
        }
        return new int[]{kept, RECEIVED.size()};
    }

    /**
     * Removes from the iterator's start, the oldest insertion, until the map is back at max. It
     * only shrinks and never runs past the last key.
     */
    private static void trim(LinkedHashMap<String, ?> map, int max) {
        Iterator<String> it = map.keySet().iterator();
        while (map.size() > max && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /**
     * The profit the Profit filter compares against, following the "Sell for" mode: realProfit
     * (the safe profit, sold at the lower of target and floor) when that mode is on, otherwise
     * expectedProfit (at the recent-sales target).
     */
    public static long profitOf(Flip flip, SelbeVoConfig cfg) {
        // When the chosen figure is missing, the other is used, and 0 only when both are absent;
        // such a flip then passes only when minProfit is 0 or below.
        if (cfg.useRealProfit && flip.realProfit != null) {
            return flip.realProfit;
        }
        if (flip.expectedProfit != null) {
            return flip.expectedProfit;
        }
        return flip.realProfit != null ? flip.realProfit : 0L;
    }

    /** The given profit as a percentage of the price. */
    public static double pctOf(Flip flip, long profit) {
        // A zero price yields 0% instead of dividing by zero. The first sample's 3,228,000 profit
        // on 18,500,000 is about 17.4%.
        return flip.price > 0 ? profit * 100.0 / flip.price : 0.0;
    }

    /** Whether the flip is a buy-it-now listing (rather than an auction). */
    static boolean isBin(Flip flip) {
        // A flip with no bin field counts as an auction, so the showAuctions toggle is what hides
        // it.
        return flip.bin != null && flip.bin; // never unboxes a missing field
    }

    /**
     * Whether a flip clears every filter.
     *
     * <p>Profit-axis filters (minProfit, minPct) use profitOf/pctOf, which follow the "Sell for"
     * mode; maxSellTimeS skips silently when sellTimeS is absent. The whitelist, when non-blank,
     * restricts what can show at all; the blacklist masks BIN and auction alike and overrides the
     * whitelist, so a name in both reads as hidden; the BIN / auction toggles each mask one type.
     */
    public static boolean passes(Flip flip, SelbeVoConfig cfg) {
        long profit = profitOf(flip, cfg);
        double pct = pctOf(flip, profit);
        // This filter has no zero guard, so at minProfit 0 it still drops flips with negative
        // profit.
        if (profit < cfg.minProfit) {
            return false;
        }
        // minPct filter. 0 disables it.
        if (cfg.minPct > 0 && pct < cfg.minPct) {
            return false;
        }
        // maxPrice filter: the budget ceiling, tightened by the purse in auto mode. Skipped
        // when no ceiling applies.
        long cap = effectiveMaxPrice(cfg);
        if (cap > 0 && flip.price > cap) {
            return false;
        }
        // Time-to-sell filter. 0 disables it. When sellTimeS is absent the filter skips the flip.
        if (cfg.maxSellTimeS > 0 && flip.sellTimeS != null && flip.sellTimeS > cfg.maxSellTimeS) {
            return false;
        }

        // Whitelist, when set, is exclusive: only matching flips show. Applies to both
        // BIN and auction flips here; the per-type toggles below compose with it.
        if (cfg.whitelist != null && !cfg.whitelist.isBlank() && !matchesList(cfg.whitelist, flip)) {
            return false;
        }
        // Blacklist masks BIN and auction flips alike. It wins over the whitelist above, so a
        // name in both is hidden.
        if (matchesList(cfg.blacklist, flip)) {
            return false;
        }
        // Type toggles: BIN and auction flips can each be hidden on their own.
        boolean bin = isBin(flip);
        if (bin && !cfg.showBin) {
            return false;
        }
        if (!bin && !cfg.showAuctions) {
            return false;
        }
        return true;
    }

    /**
     * The effective ceiling for the Max price filter: the explicit budget (maxPrice), tightened
     * by the purse when maxPriceFromPurse is on and a purse reading is available. Auto mode takes
     * the lower of the two, or the purse alone when no budget is set, at least 1 either way. 0
     * when no ceiling applies.
     */
    public static long effectiveMaxPrice(SelbeVoConfig cfg) {
        long cap = cfg.maxPrice;
        if (cfg.maxPriceFromPurse) {
            long purse = SelbeVoPurse.get();
            // A negative reading means no purse is known, and the plain budget is used.
            if (purse >= 0) {
                // The lower of budget and purse, or the purse alone when no budget is set; it is
                // raised to at least 1 so that an empty purse hides every priced flip rather than
                // reading as 0, which disables the filter. With a 50M budget and a 20M purse, the
                // cap is 20M.
                cap = Math.max(cap > 0 ? Math.min(cap, purse) : purse, 1L);
            }
        }
        return cap;
    }

    /** Filters a flip by config, then displays it. */
    public static void show(Flip flip) {
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        if (passes(flip, cfg)) {
            display(flip, cfg);
        }
    }

    /** When the last alert sound played; sounds are throttled to one per 500 ms. */
    private static long lastSoundAt = 0L;

    /**
     * Renders a flip unconditionally -- the filter is the caller's job.
     */
    public static void display(Flip flip, SelbeVoConfig cfg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.gui != null) {
            McCompat.systemMessage(mc, line(flip, cfg), false);
        }
        SelbeVoStats.shown();
        // Replayed flips are past history: they print, but do not ping or raise alerts.
        boolean live = flip.replay == null || !flip.replay;
        // Alert layers, each independently enabled and gated by its own minimum.
        long profit = profitOf(flip, cfg);
        if (live && cfg.sound && profit >= cfg.soundMinProfit
                && System.currentTimeMillis() - lastSoundAt > 500) {
            lastSoundAt = System.currentTimeMillis();
            SelbeVoSound.play(cfg.soundName);
        }
        if (live && cfg.screenAlert && profit >= cfg.screenAlertMinProfit) {
            SelbeVoAlert.show(flip, cfg, profit);
        }
        // Remember it both ways: by name and by uuid.
        remember(flip.name, flip.auctionId);
        remember(flip);
        shown(flip);
    }

    /** Builds the chat line matching the configured style. */
    public static MutableComponent line(Flip flip, SelbeVoConfig cfg) {
        long profit = profitOf(flip, cfg);
        double pct = pctOf(flip, profit);
        ChatFormatting tier = ruleColor(cfg, profit, pct);
        DealLine.Show show = new DealLine.Show(cfg.showPrice, cfg.showTarget, cfg.showPct,
                cfg.showFloor, cfg.showVolume, cfg.showSellTime, cfg.showFee);
        MutableComponent msg = Component.empty();
        for (DealLine.Part p : DealLine.parts(flip, show, profit, pct, DealLine.classic(cfg.chatStyle))) {
            if (p.title()) {
                msg.append(title(flip));
                continue;
            }
            MutableComponent part = Component.literal(p.text());
            // "tier" is a placeholder for the profit rule colour; any other name is looked up, and
            // an unknown one leaves the part unstyled.
            ChatFormatting color = DealLine.TIER.equals(p.color()) ? tier : p.color() == null ? null : byName(p.color());
            if (color != null) {
                part.withStyle(color);
            }
            if (p.bold()) {
                part.withStyle(ChatFormatting.BOLD);
            }
            msg.append(part);
        }
        // Hover and click apply to the whole line.
        Style style = Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(details(flip, cfg)));
        if (flip.auctionId != null && !flip.auctionId.isBlank()) {
            String command = "/viewauction " + flip.auctionId;
            // The copy mode copies the /viewauction command itself, while any other clickAction
            // value runs the mod's own view command. Lines without an auction id get no click
            // action at all.
            style = style.withClickEvent("copy".equals(cfg.clickAction)
                    ? new ClickEvent.CopyToClipboard(command)
                    : new ClickEvent.RunCommand("/selbevo view " + flip.auctionId));
        }
        msg.setStyle(style);
        return msg;
    }

    /** The hover tooltip's text. */
    public static Component details(Flip flip, SelbeVoConfig cfg) {
        MutableComponent t = Component.empty().append(title(flip));
        row(t, "Buy", fmt(flip.price) + (isBin(flip) ? " (BIN)" : " (auction, you bid)"), ChatFormatting.WHITE);
        if (flip.targetSellPrice != null) {
            row(t, "Sell target", fmt(flip.targetSellPrice) + " (recent sales)", ChatFormatting.WHITE);
        }
        if (flip.floor != null) {
            boolean below = "below".equals(flip.floorVsTarget);
            row(t, "Floor", fmt(flip.floor) + (below ? " below target" : " at or above target"),
                    below ? ChatFormatting.RED : ChatFormatting.GREEN);
        } else {
            row(t, "Floor", "no comparable BIN listed", ChatFormatting.GRAY);
        }
        if (flip.fee != null) {
            row(t, "AH fees", fmt(flip.fee), ChatFormatting.GRAY);
        }
        if (flip.salesPerDay != null) {
            row(t, "Sales", "~" + rate(flip.salesPerDay) + " per day (this build, last 3 days)",
                    flip.salesPerDay < 1.0 ? ChatFormatting.YELLOW : ChatFormatting.WHITE);
        }
        if (flip.sellTimeS != null) {
            row(t, "Sell time", "~" + duration(flip.sellTimeS) + " at the target", ChatFormatting.WHITE);
        }
        if (flip.queueAhead != null) {
            row(t, "Cheaper listings ahead", Integer.toString(flip.queueAhead),
                    flip.queueAhead > 0 ? ChatFormatting.YELLOW : ChatFormatting.WHITE);
        }
        if (flip.preApi) {
            long lock = flip.receivedAt > 0 && flip.buyableAtLocal() > 0
                    ? Math.max(0L, (flip.buyableAtLocal() - flip.receivedAt + 999) / 1000) : -1L;
            row(t, "Pre-API", "brand new listing"
                            + (lock > 0 ? ", buyable " + lock + "s after it arrived"
                            : lock == 0 ? ", buyable when it arrived" : ""),
                    ChatFormatting.LIGHT_PURPLE);
        }
        if (flip.free && flip.delayedS > 0) {
            row(t, "Free mode", "shown " + FreeMode.delayText((int) flip.delayedS) + " after live", ChatFormatting.GRAY);
        }
        if (flip.expectedProfit != null) {
            row(t, "Profit at target", profitText(flip, flip.expectedProfit), ChatFormatting.WHITE);
        }
        if (flip.realProfit != null) {
            row(t, "Profit at floor", profitText(flip, flip.realProfit), ChatFormatting.WHITE);
        }
        t.append(Component.literal("\n" + (cfg.useRealProfit
                        ? "The line shows the safe profit (sold at the lower of target and floor)."
                        : "The line shows the profit at the sell target."))
                .withStyle(ChatFormatting.DARK_GRAY));
        if (flip.auctionId != null && !flip.auctionId.isBlank()) {
            t.append(Component.literal("\n" + ("copy".equals(cfg.clickAction)
                                  ? "Click: copy /viewauction"
                                  : "Click: open the auction"))
                    .withStyle(ChatFormatting.AQUA));
        }
        return t;
    }

    private static void row(MutableComponent t, String label, String value, ChatFormatting color) {
        t.append(Component.literal("\n" + label + ": ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(value).withStyle(color));
    }

    private static String profitText(Flip flip, long profit) {
        return signed(profit) + " (" + pctText(pctOf(flip, profit)) + ")";
    }

    /**
     * The item name. When nameFormatted is present its section-sign codes are expanded into
     * styled components; otherwise the plain name (or "?") is used.
     */
    static Component title(Flip flip) {
        if (flip.nameFormatted != null && !flip.nameFormatted.isBlank()) {
            return parseLegacy(flip.nameFormatted);
        }
        return Component.literal(flip.name != null ? flip.name : "?");
    }

    /**
     * Expands section-sign colour/format codes (the same codes Minecraft item names carry)
     * into a component tree. A section sign not followed by a known code is kept as text.
     */
    public static Component parseLegacy(String text) {
        MutableComponent root = Component.empty();
        ChatFormatting fmt = null;
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                // Lower-cased so that upper-case codes such as §A resolve too. A § at the very
                // end, or one before an unknown code, is kept as text along with that character.
                ChatFormatting next = ChatFormatting.getByCode(Character.toLowerCase(text.charAt(i + 1)));
                if (next != null) {
                    // Text gathered so far is flushed under the previous format before the new one
                    // takes over.
                    if (buf.length() > 0) {
                        MutableComponent part = Component.literal(buf.toString());
                        if (fmt != null) {
                            part.withStyle(fmt);
                        }
                        root.append(part);
                        buf.setLength(0);
                    }
                    fmt = next; // a colour code resets, a format code adds; light enough to treat alike
                    i++;
                    continue;
                }
            }
            buf.append(c);
        }
        if (buf.length() > 0) {
            MutableComponent part = Component.literal(buf.toString());
            if (fmt != null) {
                part.withStyle(fmt);
            }
            root.append(part);
        }
        return root;
    }

    /** True when any comma-separated token in the list names this flip. */
    static boolean matchesList(String list, Flip flip) {
        if (list == null || list.isBlank()) {
            return false;
        }
        String ea = flip.eaId == null ? "" : flip.eaId.toLowerCase(Locale.ROOT);
        String name = flip.name == null ? "" : flip.name.toLowerCase(Locale.ROOT);
        for (String token : list.split(",")) {
            String t = token.trim().toLowerCase(Locale.ROOT);
            if (t.isEmpty()) {
                continue; // a stray comma must not blacklist everything
            }
            // The id must match exactly, with spaces also tried as underscores so "juju shortbow"
            // matches JUJU_SHORTBOW. The name only needs to contain the token. A missing id or
            // name becomes "", and since empty tokens are skipped, it never matches.
            if (ea.equals(t) || ea.equals(t.replace(' ', '_')) || name.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** The colour for a profit and margin: the first matching rule in the ordered rule list
     *  whose colour is known. Falls back to green. */
    public static ChatFormatting ruleColor(SelbeVoConfig cfg, long profit, double pct) {
        if (cfg.colorRules != null) {
            // Order matters: the first rule whose minimums are both met wins, so higher thresholds
            // must come first. A rule with an unknown colour is passed over and the next one is
            // tried.
            for (ColorRule rule : cfg.colorRules) {
                if (rule == null || rule.color == null) {
                    continue;
                }
                if (profit >= rule.minProfit && pct >= rule.minPct) {
                    ChatFormatting f = byName(rule.color);
                    if (f != null) {
                        return f;
                    }
                }
            }
        }
        return ChatFormatting.GREEN;
    }

    /** A ChatFormatting by name, or null for an unknown one. */
    public static ChatFormatting byName(String name) {
        try {
            // String.valueOf turns a null name into "null", which is not a constant, so null also
            // ends up as the null result.
            return ChatFormatting.valueOf(String.valueOf(name).trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return null; // an unknown name is left unstyled rather than crashing the chat line
        }
    }

    public static String signed(long coins) {
        // Zero is shown as "+0".
        return (coins < 0 ? "-" : "+") + fmt(Math.abs(coins));
    }

    /** A profit percentage with no decimal, like 73%. */
    public static String pctText(double pct) {
        return String.format(Locale.ROOT, "%.0f%%", pct);
    }

    /**
     * A sales rate in "per day" terms: one decimal below ten (1.2), whole numbers at and
     * above (14). Values under one are shown as-is so a slow item reads 0.6 rather than
     * collapsing to zero.
     */
    public static String rate(double perDay) {
        if (perDay >= 10) {
            return String.format(Locale.ROOT, "%.0f", perDay);
        }
        String s = String.format(Locale.ROOT, "%.1f", perDay);
        // A whole sub-ten rate reads as "4" rather than "4.0".
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** Seconds as a short duration: 45s, 6m, 3.2h, 3d. */
    public static String duration(long seconds) {
        if (seconds < 60) {
            return Math.max(0, seconds) + "s";
        }
        if (seconds < 3600) {
            // Minutes are truncated, so 119 s reads "1m". Hours keep one decimal (5,400 s is
            // "1.5h", 7,200 s is "2h"), and days are rounded (129,600 s is "2d").
            return (seconds / 60) + "m";
        }
        if (seconds < 86400) {
            String h = String.format(Locale.ROOT, "%.1f", seconds / 3600.0);
            return (h.endsWith(".0") ? h.substring(0, h.length() - 2) : h) + "h";
        }
        return Math.round(seconds / 86400.0) + "d";
    }

    /** A coin amount with k, M, or B suffix. Small numbers are shown as-is. At most three
     *  significant digits: 118B, 12.3B, 1.23B. */
    public static String fmt(long coins) {
        if (coins < 0) {
            return "-" + fmt(-coins);
        }
        // The cut-off is 999,500 rather than 1,000,000 so a value that would round up to "1000M"
        // reads as "1B" instead; 999,500,000 gives 0.9995, which formats as "1.00" and trims to
        // "1B".
        if (coins >= 999_500_000L) {
            return digits3(coins / 1_000_000_000.0) + "B";
        }
        // Same rounding guard one step down: 999,499 formats as "999k", while 999,500 becomes
        // "1M".
        if (coins >= 999_500L) {
            return digits3(coins / 1_000_000.0) + "M";
        }
        if (coins >= 1_000) {
            return digits3(coins / 1_000.0) + "k";
        }
        return Long.toString(coins);
    }

    /** Three significant digits, trailing zeros and a bare trailing dot trimmed. */
    static String digits3(double v) {
        // The thresholds sit where rounding would add a digit: 99.96 with one decimal would print
        // "100.0", so from 99.95 no decimal is used, and from 9.995 one. For example 12.345 gives
        // "12.3" and 1.2 gives "1.2".
        String s = v >= 99.95 ? String.format(Locale.ROOT, "%.0f", v)
                : v >= 9.995 ? String.format(Locale.ROOT, "%.1f", v)
                : String.format(Locale.ROOT, "%.2f", v);
        // Zeros are trimmed only when a dot is present, so a whole result such as "100" keeps its
        // zeros.
        if (s.indexOf('.') >= 0) {
            s = s.replaceAll("0+$", "");
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /** Synthetic flips for previews: one clean BIN and one auction whose floor lowers the safe
     *  profit, so line formats and styles can be compared at a glance. */
    public static List<Flip> samples() {
        List<Flip> out = new ArrayList<>();
        Flip a = new Flip();
        a.eaId = "JUJU_SHORTBOW";
        a.name = "Juju Shortbow ✪✪✪✪✪";
        a.nameFormatted = "§5Juju Shortbow §6✪✪✪✪✪";
        a.price = 18_500_000L;
        a.targetSellPrice = 22_400_000L;
        a.fee = 672_000L;
        // 22,400,000 minus 18,500,000 minus the 672,000 fee. The floor is above target, so
        // realProfit is the same.
        a.expectedProfit = 3_228_000L;
        a.floor = 23_100_000L;
        a.floorVsTarget = "above";
        a.realSell = 22_400_000L;
        a.realProfit = 3_228_000L;
        a.bin = true;
        a.salesPerDay = 31.2;
        a.sellTimeS = 2_640L;
        a.queueAhead = 0;
        out.add(a);

        Flip b = new Flip();
        b.eaId = "PET";
        b.name = "[Lvl 100] Ender Dragon";
        b.nameFormatted = "§7[Lvl 100] §6Ender Dragon";
        b.price = 540_000_000L;
        b.targetSellPrice = 610_000_000L;
        b.fee = 21_350_000L;
        b.expectedProfit = 48_650_000L;
        b.floor = 585_000_000L;
        b.floorVsTarget = "below";
        b.realSell = 585_000_000L;
        // Lower than expectedProfit because it sells at the 585M floor instead of the 610M target:
        // 585M minus 540M leaves 45M before fees, and 24,525,000 after.
        b.realProfit = 24_525_000L;
        b.bin = false;
        b.salesPerDay = 0.6;
        b.sellTimeS = 41_400L;
        b.queueAhead = 3;
        out.add(b);
        return out;
    }
}
