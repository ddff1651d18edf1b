package net.selbevo.mod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

/** One flip recommendation as parsed from the feed's JSON. */
public class Flip {
    /**
     * One shared Gson instance is reused for every row, since it is thread-safe.
     */
    private static final Gson GSON = new Gson();
    @SerializedName("auction_id") public String auctionId;
    @SerializedName("ea_id") public String eaId;
    public String name;
    @SerializedName("name_formatted") public String nameFormatted;
    public long price;
    @SerializedName("target_sell_price") public Long targetSellPrice;
    @SerializedName("expected_profit") public Long expectedProfit;

    /** True = BIN; false or null is shown as an auction. */
    public Boolean bin;

    public Boolean replay;

    public Long fee;
    @SerializedName("profit_pct") public Double profitPct;
    @SerializedName("real_profit") public Long realProfit;
    @SerializedName("real_sell") public Long realSell;
    public Long floor;
    /** Floor compared with the target; "below" is shown in red. */
    @SerializedName("floor_vs_target") public String floorVsTarget;
    @SerializedName("found_at") public String foundAt;
    @SerializedName("sales_per_day") public Double salesPerDay;
    @SerializedName("sell_time_s") public Long sellTimeS;
    @SerializedName("queue_ahead") public Integer queueAhead;
    public Timing timing;
    /**
     * Transient fields are skipped by Gson, so parse() fills them from the raw object.
     */
    public transient boolean preApi;
    public static class Timing {
        @SerializedName("snapshot_ms") public Long snapshotMs;
        @SerializedName("found_ms") public Long foundMs;
        @SerializedName("sent_ms") public Long sentMs;
        @SerializedName("pipeline_ms") public Long pipelineMs;
    }

    /** Server epoch ms at which the flip becomes buyable; 0 = no lock. */
    public transient long buyableAtMs;

    public transient boolean free;
    /** Delay in seconds, clamped to 0..3600. */
    public transient long delayedS;

    public transient long shownAt;

    /** Local epoch ms at which this row was received. */
    public transient long receivedAt;

    public transient boolean opened;

    public static Flip parse(String json) {
        // Any malformed or non-object input yields null rather than an exception, so callers must
        // handle null.
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return null;
            JsonObject o = root.getAsJsonObject();
            Flip f = GSON.fromJson(o, Flip.class);
            // A row needs an auction id or a name.
            if (f == null || (f.auctionId == null && f.name == null)) return null;
            f.preApi = bool(o, "pre_api");
            f.buyableAtMs = epochMs(o, "buyable_at_ms");
            f.free = bool(o, "free");
            // A missing or non-numeric value gives 0. For example, 5000 becomes 3600 and -5
            // becomes 0.
            f.delayedS = Math.max(0, Math.min(3600, number(o, "delayed_s")));
            return f;
        } catch (Exception e) { return null; }
    }

    /** Buyable-at shifted onto the local clock by the offset between sent_ms and
     *  the local receive time. Offsets of more than a day are ignored. */
    public long buyableAtLocal() {
        // Zero means there is no lock, and it is returned as is, never shifted.
        if (buyableAtMs <= 0) return 0;
        long skew = 0;
        if (timing != null && timing.sentMs != null && timing.sentMs > 0 && receivedAt > 0) {
            // The offset includes network delay as well as clock difference. For example, sent
            // 1000, received 1250 and buyable 5000 gives a local time of 5250.
            skew = receivedAt - timing.sentMs;
            if (Math.abs(skew) > 86_400_000L) skew = 0;
        }
        return buyableAtMs + skew;
    }

    /** Locked while the local buyable-at time is still ahead; no time means no lock. */
    public boolean locked(long now) {
        long at = buyableAtLocal();
        // Requiring at > 0 keeps an unset time from ever locking.
        return at > 0 && now < at;
    }

    private static boolean bool(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            // Only a JSON boolean true counts. The string "true" or the number 1 gives false.
            return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()
                    && e.getAsBoolean();
        } catch (Exception e) { return false; }
    }

    private static long number(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                    ? e.getAsLong() : 0L;
        } catch (Exception e) { return 0L; }
    }

    /** Accepts only plausible epoch-ms values, else 0. */
    private static long epochMs(JsonObject o, String key) {
        long v = number(o, key);
        // Values outside this range, including timestamps in seconds, become 0 and so mean no
        // lock.
        return (v >= 1_600_000_000_000L && v <= 4_000_000_000_000L) ? v : 0;
    }
}
