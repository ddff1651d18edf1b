/*
 * Turns auction menu listings into json messages. Static helpers parse one listing's lore lines
 * (seller, price, timers) into an Item, and the caller passes each read menu to menu(). menu()
 * waits until the same title and items have stayed unchanged for QUIET_MS, or until the screen
 * object changes. Then emit() drops listings already sent within SENT_TTL_MS and packs the rest
 * into messages capped by MAX_ITEMS and MAX_BYTES. Those messages spend a per-minute budget that
 * self() shares. Nothing is produced until serverOn(); off() clears the menu state but keeps the
 * sent history and the rate window.
 */
package net.selbevo.mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * auction house sensor
 * watches auction menus only, picks out the listings, and makes json messages
 * pure string and timer logic
 */
final class AhSensor {
    /**
     * MAX_ITEMS caps the listings in one message, MAX_BYTES caps a message's UTF-8 size, and
     * TITLE_MAX cuts the menu title in the message header.
     */
    static final int MAX_ITEMS = 60, MAX_BYTES = 8192, TITLE_MAX = 80;
    /**
     * QUIET_MS is how long a menu must stay unchanged before it is sent, SENT_TTL_MS is how long a
     * sent key blocks a repeat (600000 ms is 10 minutes), and SELF_GAP_MS is the least gap between
     * ah_self messages.
     */
    static final long QUIET_MS = 300, SENT_TTL_MS = 600_000, SELF_GAP_MS = 5_000;
    /**
     * SENT_CAP bounds the sent map, trimmed oldest first; MAX_MESSAGES_PER_MIN is the budget of
     * one 60 s window, shared by listing and ah_self messages.
     */
    static final int SENT_CAP = 5000, MAX_MESSAGES_PER_MIN = 25;

    /**
     * buyInS and endsInS are seconds or null; read() passes id and uuid through cleanId/cleanUuid
     * and clamps count to 1..999.
     */
    record Item(String seller, long price, boolean bin, Long buyInS, Long endsInS,
                String id, String uuid, int count) {
        /**
         * bin, timers and count are left out, so a listing whose timer ticks down keeps its key,
         * while a new price makes a new key; a null id or uuid shows as the text "null".
         */
        String key() { return seller + '|' + id + '|' + uuid + '|' + price; }
        /**
         * the new values go through the same cleaning as read(), so an invalid one becomes null.
         */
        Item withIds(String newId, String newUuid) {
            return new Item(seller, price, bin, buyInS, endsInS, AhSensor.cleanId(newId), AhSensor.cleanUuid(newUuid), count);
        }
    }

    /**
     * exact titles; titleAllowed also takes a search prefix and a player's auctions suffix.
     */
    static final Set<String> TITLES = Set.of("Auctions Browser", "Auction View", "BIN Auction View",
            "Manage Auctions", "Auction House", "Your Bids");
    /**
     * a section sign plus any one following char; the optional char also removes a section sign at
     * the very end.
     */
    private static final Pattern FORMAT = Pattern.compile("§.?");
    private static final Pattern LINES = Pattern.compile("\\R");
    /**
     * 1-16 letters, digits or underscores; anything after whitespace is dropped.
     */
    private static final Pattern NAME = Pattern.compile("^([A-Za-z0-9_]{1,16})(?:\\s.*)?$");
    /**
     * one or more leading tags like "[MVP+]", each up to 24 chars, with the spaces after them.
     */
    private static final Pattern BRACKETS = Pattern.compile("^(?:\\[[^\\]]{0,24}\\]\\s*)+");
    /**
     * group 1 is the digits and commas, group 2 an optional fraction of up to 6 digits, and group
     * 3 an optional k/m/b; "coin(s)" and trailing words after whitespace are allowed.
     */
    private static final Pattern COINS = Pattern.compile("^([0-9][0-9,]{0,24})(?:\\.([0-9]{1,6}))?\\s*([kmb])?(?:\\s*coins?)?(?:\\s.*)?$", Pattern.CASE_INSENSITIVE);
    /**
     * two fields are m:s, three are h:m:s.
     */
    private static final Pattern CLOCK = Pattern.compile("^(\\d{1,3}):(\\d{1,2})(?::(\\d{1,2}))?$");
    /**
     * the whole string must be number-and-unit parts, so a stray word fails it and seconds()
     * returns null.
     */
    private static final Pattern PARTS = Pattern.compile("^(?:\\d{1,6}\\s*(?:d|days?|h|hours?|hrs?|m|mins?|minutes?|s|secs?|seconds?)[\\s,]*)+$");
    /**
     * with find(), adds up each part once PARTS has accepted the whole string.
     */
    private static final Pattern PART = Pattern.compile("(\\d{1,6})\\s*(d|days?|h|hours?|hrs?|m|mins?|minutes?|s|secs?|seconds?)");
    private static final Pattern ITEM_ID = Pattern.compile("^[A-Za-z0-9_:;.\\-]{1,80}$");
    private static final Pattern ITEM_UUID = Pattern.compile("^[0-9a-fA-F-]{32,36}$");
    /**
     * optional "BIN " prefix, then up to 120 chars of text.
     */
    private static final Pattern SELF = Pattern.compile("^(?:BIN )?Auction started for .{1,120}$");

    /**
     * serializeNulls keeps buy_in_s, ends_in_s, id and uuid in every item as null instead of
     * dropping the keys.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Consumer<String> log;
    private boolean on;
    /**
     * compared by identity in menu(), so a new screen object counts as a new screen.
     */
    private Object screen;
    private String title;
    private List<Item> items = List.of();
    /**
     * title plus the list's toString, which holds every record field.
     */
    private String contentKey;
    private long changedAt;
    /**
     * set once the current content has been emitted, so it is sent only once.
     */
    private boolean handled;
    /**
     * key to the time it was last sent; remember() reinserts keys, so the order follows send time,
     * which expire() and the SENT_CAP trim rely on when they remove from the front.
     */
    private final LinkedHashMap<String, Long> sent = new LinkedHashMap<>();
    /**
     * both start at 0, so allow() opens a fresh window on its first call once now >= 60000, and
     * the first self() call passes the gap once now >= 5000.
     */
    private long windowStart, lastSelfAt;
    private int windowCount;
    private boolean capLogged;
    /**
     * running total of sent listings, reported when off() logs.
     */
    private long sentItems;

    AhSensor(Consumer<String> log) { this.log = log; }

    /** strip formatting codes (a lone trailing section sign too) */
    static String plain(String s) { return s == null ? "" : FORMAT.matcher(s).replaceAll(""); }

    static final Set<String> CONFIRM_TITLES = Set.of("Confirm Purchase", "Confirm Bid");

    /** auction purchase/bid confirm gui (the bin buy confirm included) */
    static boolean auctionConfirmTitle(String title) {
        // codes are stripped and the title trimmed before the exact lookup; null gives false.
        return title != null && CONFIRM_TITLES.contains(FORMAT.matcher(title).replaceAll("").trim());
    }

    /**
     * the title is compared as given, without stripping codes.
     */
    static boolean titleAllowed(String t) {
        if (t == null || t.isEmpty()) return false;
        if (TITLES.contains(t) || t.startsWith("Auctions: \"")) return true;
        for (String end : new String[]{"'s Auctions", "’s Auctions"}) {
            // straight or curly apostrophe; the length check refuses a title made only of the
            // suffix.
            if (t.endsWith(end) && t.length() > end.length()) return true;
        }
        return false;
    }

    /** hypixel only, not the alpha servers */
    static boolean hypixelMain(String address) {
        if (address == null) return false;
        String host = address.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        // a port is cut only when there is exactly one colon and it is not first, so
        // "mc.hypixel.net:25565" becomes "mc.hypixel.net", while a host with several colons stays
        // whole and fails the checks below.
        if (colon > 0 && host.indexOf(':') == colon) host = host.substring(0, colon);
        while (host.endsWith(".")) host = host.substring(0, host.length() - 1);
        // alpha hosts are refused before the suffix check, which would otherwise accept them.
        if (host.equals("alpha.hypixel.net") || host.endsWith(".alpha.hypixel.net")) return false;
        return host.equals("hypixel.net") || host.endsWith(".hypixel.net")
                || host.equals("hypixel.io") || host.endsWith(".hypixel.io");
    }

    /** "[MVP+] Name" -> "Name" */
    static String seller(String s) {
        s = plain(s).trim();
        // removes every leading tag: "[300] [MVP+] Name" leaves "Name".
        s = BRACKETS.matcher(s).replaceFirst("");
        Matcher m = NAME.matcher(s);
        // null when what is left is not a valid name, e.g. empty.
        return m.matches() ? m.group(1) : null;
    }

    /** "2,500" / "2.5M" etc -> coins, null if it does not look like a clean price */
    static Long coins(String s) {
        Matcher m = COINS.matcher(plain(s).trim());
        if (!m.matches()) return null;
        String whole = m.group(1);
        // refuses a trailing comma or doubled commas, like "2," or "2,,5".
        if (whole.endsWith(",") || whole.contains(",,")) return null;
        try {
            // commas are removed and the fraction appended: "2.5M" gives 2.5, then 2500000 after
            // the unit.
            BigDecimal v = new BigDecimal(whole.replace(",", "") + (m.group(2) == null ? "" : "." + m.group(2)));
            String unit = m.group(3) == null ? "" : m.group(3).toLowerCase(Locale.ROOT);
            v = switch (unit) {
                case "k" -> v.movePointRight(3);
                case "m" -> v.movePointRight(6);
                case "b" -> v.movePointRight(9);
                default -> v;
            };
            // a fraction needs a unit: "2500.5" gives null, "2.5k" gives 2500.
            if (unit.isEmpty() && m.group(2) != null) return null;
            // longValue drops any fraction left over: "1.2345k" gives 1234. The result must be
            // between 1 and one trillion, checked before longValue, which would wrap a huge number.
            if (v.compareTo(BigDecimal.valueOf(1_000_000_000_000L)) > 0) return null;
            long out = v.longValue();
            // zero is refused, so "0" gives null.
            return out > 0 && out <= 1_000_000_000_000L ? out : null;
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /** "12:05:09" / "1h 30m" / "33s" -> seconds, null if it does not parse */
    static Long seconds(String s) {
        // lowercased so "1H 30M" matches; trailing "!" and "." are stripped repeatedly, e.g.
        // "33s!" becomes "33s".
        s = plain(s).trim().toLowerCase(Locale.ROOT);
        while (s.endsWith("!") || s.endsWith(".")) s = s.substring(0, s.length() - 1).trim();
        if (s.isEmpty()) return null;
        Matcher c = CLOCK.matcher(s);
        if (c.matches()) {
            long a = Long.parseLong(c.group(1));
            long b = Long.parseLong(c.group(2));
            // "12:05:09" gives 12*3600 + 5*60 + 9 = 43509; "5:30" gives 330.
            return c.group(3) == null ? a * 60 + b : a * 3600 + b * 60 + Long.parseLong(c.group(3));
        }
        if (!PARTS.matcher(s).matches()) return null;
        long total = 0;
        Matcher p = PART.matcher(s);
        while (p.find()) {
            long n = Long.parseLong(p.group(1));
            // only the first letter of the unit counts: "mins" and "minutes" are 'm', and every
            // "s…" unit takes the default; "1h 30m" gives 3600 + 1800 = 5400.
            char unit = p.group(2).charAt(0);
            total += switch (unit) {
                case 'd' -> n * 86_400;
                case 'h' -> n * 3600;
                case 'm' -> n * 60;
                default -> n;
            };
        }
        // can be 0, e.g. "0s".
        return total;
    }

    /** case insensitive "Label:" prefix, returns the rest of the line or null */
    static String after(String line, String label) {
        // an empty string comes back when nothing follows the label.
        return line.length() >= label.length() && line.regionMatches(true, 0, label, 0, label.length())
                ? line.substring(label.length()).trim()
                : null;
    }

    /** "Can buy in: 2s" -> 2 */
    static Long buyIn(List<String> lore) {
        // the first line with the label decides, even if its value does not parse, which gives
        // null.
        for (String raw : lore) {
            String v = after(plain(raw).trim(), "Can buy in:");
            if (v != null) return seconds(v);
        }
        return null;
    }

    /**
     * null unless there is a Seller line, at least one price label and a parsable price; a later
     * line with the same label overwrites an earlier one.
     */
    static Item read(List<String> lore, String id, String uuid, int count) {
        if (lore == null || lore.isEmpty()) return null;
        String sellerText = null;
        Long bin = null, top = null, start = null, buyIn = null, endsIn = null;
        boolean priceLine = false;
        for (String raw : lore) {
            String line = plain(raw).trim();
            String v;
            // each line matches at most one label, tried in this order.
            if ((v = after(line, "Seller:")) != null) sellerText = v;
            else if ((v = after(line, "Buy it now:")) != null) { bin = coins(v); priceLine = true; }
            else if ((v = after(line, "Top bid:")) != null) { top = coins(v); priceLine = true; }
            else if ((v = after(line, "Starting bid:")) != null) { start = coins(v); priceLine = true; }
            else if ((v = after(line, "Can buy in:")) != null) buyIn = seconds(v);
            else if ((v = after(line, "Ends in:")) != null) endsIn = seconds(v);
        }
        // priceLine is set even when the price text does not parse, so the price check below still
        // refuses an unparsable price.
        if (sellerText == null || !priceLine) return null;
        String seller = seller(sellerText);
        // buy-it-now first, then top bid, then starting bid: "Top bid: 1.2M" and "Starting bid:
        // 500k" give 1200000 with bin false.
        Long price = bin != null ? bin : top != null ? top : start;
        if (seller == null || price == null) return null;
        // out-of-range timers become null but the listing is kept: a buy-in over 3600 s or an end
        // over 31 days.
        if (buyIn != null && buyIn > 3600) buyIn = null;
        if (endsIn != null && endsIn > 31 * 24 * 3600) endsIn = null;
        // count 0 becomes 1 and 5000 becomes 999.
        return new Item(seller, price, bin != null, buyIn, endsIn,
                cleanId(id), cleanUuid(uuid), Math.max(1, Math.min(count, 999)));
    }

    static String cleanId(String id) {
        return id != null && ITEM_ID.matcher(id).matches() ? id : null;
    }

    static String cleanUuid(String u) {
        // lowercased so the same uuid in either case gives one dedup key.
        return u != null && ITEM_UUID.matcher(u).matches() ? u.toLowerCase(Locale.ROOT) : null;
    }

    /** does this chat text announce an auction we just started */
    static boolean selfListing(String text) {
        if (text == null) return false;
        // each line is checked on its own after the codes are stripped; the first match returns
        // true.
        for (String ln : LINES.split(plain(text))) {
            if (SELF.matcher(ln.strip()).matches()) return true;
        }
        return false;
    }

    // ───────────────────────── state ─────────────────────────

    synchronized boolean isOn() { return on; }

    synchronized void serverOn() {
        if (!on) log.accept("auction sensor on");
        on = true;
    }

    synchronized void off(String why) {
        // logs only when it was on, with the sent count when nonzero; screen is cleared so the
        // next menu() after serverOn() counts as a new screen.
        if (on) log.accept("auction sensor off (" + why + ")" + (sentItems > 0 ? ", " + sentItems + " listings sent" : ""));
        on = false;
        screen = null;
        forget();
    }

    synchronized long sentItems() { return sentItems; }

    /**
     * resets only the current-menu tracking, not screen, the sent map or the rate window.
     */
    private void forget() {
        title = null;
        items = List.of();
        contentKey = null;
        changedAt = 0;
        handled = false;
    }

    /** a menu with content was seen; returns the messages ready to send, if any */
    synchronized List<String> menu(Object screenId, String menuTitle, List<Item> read, long now) {
        List<String> out = new ArrayList<>();
        if (!on) return out;
        // on a new screen, items never emitted (left before QUIET_MS passed) are sent first, then
        // tracking restarts.
        if (screenId != screen) {
            if (!handled && !items.isEmpty()) out.addAll(emit(title, items, now));
            screen = screenId;
            forget();
        }
        // a null title or list only registers the screen change.
        if (menuTitle == null || read == null) return out;
        // built from the records' toString, so any field change, including a ticking timer,
        // restarts the wait.
        String k = menuTitle + '|' + read;
        if (!k.equals(contentKey)) {
            title = menuTitle;
            // unmodifiable, so later changes to the caller's list do not touch it.
            items = List.copyOf(read);
            contentKey = k;
            changedAt = now;
            handled = false;
            return out;
        }
        // emission needs another call after the quiet time: content seen at 1000 and again at 1350
        // is sent; seen again only at 1200, nothing yet.
        if (!handled && now - changedAt >= QUIET_MS) {
            handled = true;
            out.addAll(emit(title, items, now));
        }
        return out;
    }

    /** our own uuid -> one ah_self message */
    synchronized String self(String playerUuid, long now) {
        if (!on || playerUuid == null) return null;
        // dashes removed and lowercased, then it must be exactly 32 hex chars.
        String u = playerUuid.replace("-", "").toLowerCase(Locale.ROOT);
        if (!u.matches("^[0-9a-f]{32}$")) return null;
        // the gap is checked before allow(), so a call that is too soon spends no budget.
        if (now - lastSelfAt < SELF_GAP_MS || !allow(now)) return null;
        lastSelfAt = now;
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("type", "ah_self");
        msg.put("v", 1);
        msg.put("uuid", u);
        return gson.toJson(msg);
    }

    // ───────────────────────── payload building ─────────────────────────

    /** chunks under 8 KB, deduped, rate limited */
    private List<String> emit(String menuTitle, List<Item> list, long now) {
        List<String> out = new ArrayList<>();
        // expire first, so keys older than SENT_TTL_MS can be sent again.
        expire(now);
        List<String> fresh = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        List<Item> picked = new ArrayList<>();
        for (Item it : list) {
            String key = it.key();
            if (sent.containsKey(key) || keys.contains(key)) continue; // already sent, or a duplicate in this list
            keys.add(key);
            picked.add(it);
            // each item is serialized once here and reused for byte counts and message text.
            fresh.add(gson.toJson(itemMap(it)));
        }
        if (fresh.isEmpty()) return out;

        // cut by UTF-16 chars, then escaped as a json string in the header.
        String t = menuTitle.length() > TITLE_MAX ? menuTitle.substring(0, TITLE_MAX) : menuTitle;
        String head = "{\"type\":\"ah\",\"v\":1,\"title\":" + gson.toJson(t) + ",\"items\":[";
        String tail = "]}";
        // header and tail size in UTF-8 bytes, counted in every message.
        int base = bytes(head) + bytes(tail);

        // each pass builds one message; i is advanced inside.
        for (int i = 0; i < fresh.size(); ) {
            StringBuilder sb = new StringBuilder(head);
            int size = base, n = 0, from = i;
            while (i < fresh.size() && n < MAX_ITEMS) {
                String item = fresh.get(i);
                // every entry after the first also costs one comma byte.
                int add = bytes(item) + (n > 0 ? 1 : 0);
                // an entry that does not fit closes the message; it starts the next one.
                if (size + add > MAX_BYTES) {
                    if (n > 0) break;
                    i++; // a single entry too big even alone: skip it
                    // from moves past a skipped entry so its key is not remembered.
                    from = i;
                    continue;
                }
                if (n > 0) sb.append(',');
                sb.append(item);
                size += add;
                n++;
                i++;
            }
            // only skipped entries: no message and no budget spent.
            if (n == 0) continue;
            // each message costs one allow(); once the budget is gone this message and the rest
            // are dropped unremembered, so a later emit can still send them, and the log line
            // appears once per window.
            if (!allow(now)) {
                if (!capLogged) {
                    capLogged = true;
                    log.accept("auction sensor: more than " + MAX_MESSAGES_PER_MIN + " messages a minute, rest skipped");
                }
                return out;
            }
            out.add(sb.append(tail).toString());
            int locked = 0;
            // keys, picked and fresh share indexes, so from..i-1 are exactly the entries in this
            // message.
            for (int j = from; j < i; j++) {
                remember(keys.get(j), now);
                // counts listings that carry a buy-in timer.
                if (picked.get(j).buyInS() != null) locked++;
            }
            sentItems += n;
            log.accept("auction sensor: " + n + " listings from '" + t + "'"
                    + (locked > 0 ? ", " + locked + " new (buy lock)" : ""));
        }
        return out;
    }

    private static Map<String, Object> itemMap(Item it) {
        // LinkedHashMap keeps the json keys in this fixed order.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("seller", it.seller());
        m.put("price", it.price());
        m.put("bin", it.bin());
        m.put("buy_in_s", it.buyInS());
        m.put("ends_in_s", it.endsInS());
        m.put("id", it.id());
        m.put("uuid", it.uuid());
        m.put("count", it.count());
        return m;
    }

    private boolean allow(long now) {
        // a fixed 60 s window starts at the first call after the old one ends: 25 messages in it,
        // then the 26th is refused until now - windowStart >= 60000.
        if (now - windowStart >= 60_000) {
            windowStart = now;
            windowCount = 0;
            capLogged = false;
        }
        if (windowCount >= MAX_MESSAGES_PER_MIN) return false;
        windowCount++;
        return true;
    }

    private void remember(String key, long now) {
        // LinkedHashMap.put keeps an existing key's place, so the remove moves a resent key to the
        // end.
        sent.remove(key);
        sent.put(key, now);
        // drops the oldest keys once there are more than 5000.
        while (sent.size() > SENT_CAP) {
            Iterator<String> it = sent.keySet().iterator();
            it.next();
            it.remove();
        }
    }

    private void expire(long now) {
        Iterator<Map.Entry<String, Long>> it = sent.entrySet().iterator();
        while (it.hasNext() && now - it.next().getValue() >= SENT_TTL_MS) it.remove();
    }

    private static int bytes(String s) {
        // UTF-8 length, so non-ASCII text counts more than one byte per char.
        return s.getBytes(StandardCharsets.UTF_8).length;
    }
}
