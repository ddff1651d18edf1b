/*
 * Wires the mod into the client. onInitializeClient loads the config and registers the hotkey and
 * the chat, command, tick and screen hooks, then calls feedChanged for the first connection. Each
 * client tick first opens any menu a command left in pending, then runs the purse, hotkey, alert,
 * listing and bazaar handlers in that order. CONFIG and SOCKET are shared statics the other
 * classes read. Commands edit CONFIG, save it and send the filters through sendSettings, which
 * only sends when the JSON differs from the last frame that went out.
 */
package net.selbevo.mod;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;

/**
 * The client entry point: loads the settings, registers the deal hotkey and the /selbevo
 * commands, hooks ticks, chat and screens, and owns the feed socket.
 */
public class SelbeVoMod implements ClientModInitializer {
    static final String MOD_ID = "selbevo";
    /** Where keys are activated and updates downloaded. */
    static final String SITE = "https://modsite.example/api";

    static final String HELP = "Commands:"
            + "\n/selbevo or /selbevo menu: the main menu"
            + "\n/selbevo flip: the auction flips menu"
            + "\n/selbevo minprofit 2m: the least profit a deal needs"
            + "\n/selbevo bl add|remove <item>: never show an item (/selbevo bl lists them)"
            + "\n/selbevo wl add|remove <item>: show only these items (/selbevo wl lists them)"
            + "\n/selbevo profile <name>: use a profile"
            + "\n/selbevo test: two example deals"
            + "\n/selbevo view <auction id>: open a deal's auction";

    private static final Gson GSON = new Gson();

    /**
     * Starts as defaults and is replaced by the saved settings at start-up; the rest of the mod
     * reads the current object through this field.
     */
    public static SelbeVoConfig CONFIG = new SelbeVoConfig();
    /** The feed socket; null until a connection is first wanted. */
    public static volatile FlipsSocket SOCKET;
    /** The deal hotkey. */
    public static KeyMapping OPEN_KEY;
    /** The newest version a "version" frame named; null until one arrives. */
    static volatile String latestVersion;

    /** The last settings frame sent, so unchanged settings are not sent again. */
    private static String lastSettings;
    /**
     * A menu a command asked for. It opens on the next tick, once the chat screen the command was
     * typed in has closed.
     */
    private static Screen pending;

    @Override
    public void onInitializeClient() {
        // Loaded first, as the default-hotkey check below reads its fresh flag.
        CONFIG = SelbeVoConfig.load();
        Minecraft mc = Minecraft.getInstance();
        // Registered with no key, so the binding stays unbound until the first-start check or the
        // player sets one.
        OPEN_KEY = KeyBindingHelper.registerKeyBinding(new KeyMapping("key.selbevo.open",
                InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), "key.categories.selbevo"));
        // bindDefault runs only when FirstStart agrees, given the fresh flag, whether the key is
        // unbound and its saved name.
        if (FirstStart.bindDefaultHotkey(CONFIG.fresh, OPEN_KEY.isUnbound(), List.of(OPEN_KEY.saveString()))) {
            SelbeVoHotkey.bindDefault(mc);
        }
        // The boolean command returns decides whether a typed command goes on to the server.
        ClientSendMessageEvents.ALLOW_COMMAND.register(SelbeVoMod::command);
        ClientTickEvents.END_CLIENT_TICK.register(SelbeVoMod::tick);
        // Every game chat line goes to the bazaar recorder first, then to the check for the
        // player's own auctions.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            SelbeVoBazaarRecorder.chat(message.getString());
            SelbeVoListings.chat(mc, message.getString());
        });
        // Panels are drawn beside chest menus only; SelbeVoPanel picks the auction ones.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // The overlay is hooked per chest screen after that screen is set up; other screens
            // get none.
            if (screen instanceof ContainerScreen) McCompat.afterScreenDraw(screen, SelbeVoPanel::overlay);
        });
        // false switches feeds rather than restarting, and opens nothing when neither deals nor a
        // key are set.
        feedChanged(false);
    }

    private static void tick(Minecraft mc) {
        // Opened here, after the chat screen has closed, and cleared so it opens only once.
        if (pending != null) {
            mc.setScreenAndShow(pending);
            pending = null;
        }
        SelbeVoPurse.tick(mc);
        SelbeVoHotkey.tick(mc);
        SelbeVoAlert.tick(mc);
        SelbeVoListings.tick(mc);
        SelbeVoBazaarRecorder.tick(mc);
    }

    /** Deals off and no key: nothing to connect for. A key holder stays on the free feed. */
    static boolean connectionWanted() {
        // Example: deals off with a key still connects; deals off with no key disconnects.
        return CONFIG.enabled || CONFIG.hasKey();
    }

    /**
     * After the Deals toggle (restart false: switch feeds) or a new key (restart true, which also
     * clears a refused key): stops the socket when no connection is wanted, else dials the
     * matching feed.
     */
    static void feedChanged(boolean restart) {
        // Read once into a local so every use below sees the same socket.
        FlipsSocket s = SOCKET;
        if (!connectionWanted()) {
            if (s != null) s.stop();
            return;
        }
        // The socket is made on the first wanted connection and kept afterwards; stopping it does
        // not clear the field.
        if (s == null) SOCKET = s = new FlipsSocket();
        if (restart) s.restart();
        else s.switchFeed();
    }

    static void sendSettings() {
        sendSettings(false);
    }

    /**
     * Sends the filters up the socket when they changed since the last send; force sends them
     * anyway, as a new connection needs them.
     */
    static synchronized void sendSettings(boolean force) {
        // Synchronized so two callers cannot interleave building, sending and recording
        // lastSettings.
        SelbeVoConfig c = CONFIG;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "settings");
        m.put("v", 1);
        m.put("deals", c.enabled);
        m.put("min_profit", c.minProfit);
        m.put("min_pct", c.minPct);
        m.put("max_price", c.maxPrice);
        m.put("max_price_from_purse", c.maxPriceFromPurse);
        m.put("max_sell_time_s", c.maxSellTimeS);
        m.put("bin", c.showBin);
        m.put("auctions", c.showAuctions);
        m.put("whitelist", c.whitelist);
        m.put("blacklist", c.blacklist);
        m.put("real_profit", c.useRealProfit);
        // The map keeps insertion order, so the same settings always give the same JSON and the
        // string comparison below holds.
        String json = GSON.toJson(m);
        if (!force && json.equals(lastSettings)) return;
        FlipsSocket s = SOCKET;
        // Recorded only after a successful send, so a failed or socketless attempt is tried again
        // by the next call even with unchanged settings.
        if (s != null && s.send(json)) lastSettings = json;
    }

    /** A "version" frame, {"type":"version","latest":"1.2.0"}: Home offers the update when newer. */
    static void versionMessage(String json) {
        try {
            // Only a primitive latest field counts; a missing one leaves latestVersion as it was.
            JsonElement v = JsonParser.parseString(json).getAsJsonObject().get("latest");
            if (v == null || !v.isJsonPrimitive()) return;
            latestVersion = v.getAsString();
            // latestVersion is kept even when it is not newer; only the log line depends on the
            // comparison.
            if (SelbeVoNum.isNewer(latestVersion, version())) SelbeVoLog.add("update available: v" + latestVersion);
        } catch (Exception e) {
            SelbeVoLog.add("version message unreadable");
        }
    }

    /** This mod's version, from fabric.mod.json. */
    static String version() {
        // Falls back to "0" when the mod container is not found.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("0");
    }

    static void openSite() {
        Util.getPlatform().openUri(SITE);
    }

    /** A line of the mod's own in chat. */
    static void say(String text) {
        McCompat.systemMessage(Minecraft.getInstance(), Component.literal("[SelbeVo] ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.GRAY)), false);
    }

    /** Saves and sends the settings a command changed. */
    private static void settingsChanged() {
        CONFIG.save();
        sendSettings();
    }

    /** /selbevo and its subcommands; any other command goes on to the server. */
    private static boolean command(String command) {
        // Split into at most three words, so the rest stays one argument: "selbevo bl add juju
        // shortbow" gives selbevo, bl and "add juju shortbow".
        String[] w = command.trim().split("\\s+", 3);
        // Returning true lets every other command go on to the server untouched.
        if (!w[0].equalsIgnoreCase("selbevo")) return true;
        // A bare /selbevo opens the main menu, and subcommands match in any case.
        String sub = w.length > 1 ? w[1].toLowerCase(Locale.ROOT) : "menu";
        String arg = w.length > 2 ? w[2].trim() : "";
        switch (sub) {
            // The menu is only stored here; tick shows it on the next client tick.
            case "menu" -> pending = new SelbeVoConfigScreen(null);
            case "flip" -> pending = new SelbeVoFlipsScreen(null);
            case "minprofit" -> {
                // Empty or unreadable input becomes -1 and is rejected, while 0 is accepted and
                // turns the filter off.
                long v = arg.isEmpty() ? -1 : SelbeVoNum.parseCoins(arg, -1);
                if (v < 0) {
                    say("Not an amount: '" + arg + "'. Try /selbevo minprofit 2m");
                } else {
                    CONFIG.minProfit = v;
                    settingsChanged();
                    say("Min profit: " + (v > 0 ? FlipChat.fmt(v) : "off"));
                }
            }
            case "bl", "wl" -> list(sub.equals("bl"), arg);
            case "profile" -> profile(arg);
            case "test" -> {
                // The same as the More menu's example deals.
                for (Flip f : FlipChat.samples()) {
                    // The id "test" marks them as examples, so open sends no command for them.
                    f.auctionId = "test";
                    FlipChat.display(f, CONFIG);
                }
            }
            case "view" -> {
                if (arg.isEmpty()) say("/selbevo view <auction id>");
                else SelbeVoHotkey.open(Minecraft.getInstance(), arg);
            }
            case "help" -> say(HELP);
            default -> say("Unknown: /selbevo " + sub + ". /selbevo help lists the commands.");
        }
        // false stops every /selbevo command here, so none reach the server.
        return false;
    }

    /** /selbevo bl|wl [add|remove <item>]: the comma lists the item lists menu edits. */
    private static void list(boolean black, String arg) {
        String name = black ? "Blacklist" : "Whitelist";
        String list = black ? CONFIG.blacklist : CONFIG.whitelist;
        // Example: "add juju shortbow" splits into add and "juju shortbow"; a bare "add" has no
        // item and only lists.
        String[] w = arg.split("\\s+", 2);
        String item = w.length > 1 ? w[1].trim() : "";
        // No item, or a verb other than add or remove, shows the list and its usage and changes
        // nothing.
        if (item.isEmpty() || !(w[0].equalsIgnoreCase("add") || w[0].equalsIgnoreCase("remove"))) {
            say(name + ": " + (list == null || list.isBlank() ? "empty" : list)
                    + ". /selbevo " + (black ? "bl" : "wl") + " add|remove <item>");
            return;
        }
        List<String> items = new ArrayList<>();
        // Entries are trimmed and blanks dropped, so stray commas or spaces vanish on the next
        // write.
        if (list != null) for (String t : list.split(",")) if (!t.isBlank()) items.add(t.trim());
        // add does not check for duplicates; remove drops every entry equal to the item, ignoring
        // case.
        if (w[0].equalsIgnoreCase("add")) items.add(item);
        else items.removeIf(t -> t.equalsIgnoreCase(item));
        String joined = String.join(", ", items);
        // An emptied list is stored as an empty string, which the reply shows as empty.
        if (black) CONFIG.blacklist = joined;
        else CONFIG.whitelist = joined;
        settingsChanged();
        say(name + ": " + (joined.isEmpty() ? "empty" : joined));
    }

    /** /selbevo profile <name>: a preset or a saved profile, ignoring case, as the profile button. */
    private static void profile(String name) {
        // Gathers every name tried, for the reply when nothing matches.
        List<String> names = new ArrayList<>();
        for (SelbeVoPresets.Preset p : SelbeVoPresets.ALL) {
            // Presets are checked before saved profiles, so a preset wins over a saved profile
            // with the same name.
            if (p.name().equalsIgnoreCase(name)) {
                SelbeVoPresets.apply(p, CONFIG);
                settingsChanged();
                say("Using " + p.name());
                return;
            }
            names.add(p.name());
        }
        for (SelbeVoProfile p : CONFIG.profiles) {
            // Null profiles or names are skipped and left out of the list of names.
            if (p == null || p.name == null) continue;
            if (p.name.equalsIgnoreCase(name)) {
                p.applyTo(CONFIG);
                settingsChanged();
                say("Using " + p.name);
                return;
            }
            names.add(p.name);
        }
        // Reached only when nothing matched, with the settings unchanged.
        say("No profile '" + name + "'. Profiles: " + String.join(", ", names));
    }
}
