/* The stand-in game's launcher (not the real game): starts the mods as Fabric would, from the
   fabric.mod.json files on the class path, runs the client tick 20 times a second, takes the
   player's input one line at a time on standard input and prints what the game shows.
   Usage: Game [game folder, default run]. Input lines (HELP below) may also come from a file:
   "wait <seconds>" pauses reading. */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class Game {
    static final String HELP = String.join("\n",
            "/<command>                   type a command        chat <text>        send a chat message",
            "server <text>                a chat line from the server",
            "clickchat [n]                click the n-th last chat line (default the last)",
            "key <key>                    press and release a key (b, escape, f4, mouse.4, key.keyboard.b)",
            "hold <key> <seconds>         hold a key down",
            "click <x> <y> [left|right|middle|4|5]   click in the open screen",
            "drag <x1> <y1> <x2> <y2>     drag with the left button    scroll <x> <y> <amount>",
            "type <text>                  type into the focused text field",
            "clipboard [text]             set (or show) the clipboard",
            "sidebar [line]               the scoreboard sidebar shows this line (none: no sidebar)",
            "join <address> | leave       join a server / back to single player",
            "menu <rows> <title>          the server opens a chest menu",
            "item <slot> <count> <id|-> <uuid|-> <name> [| lore line]...   an item in the open menu",
            "screen [x y]                 print the open screen (mouse at x y)",
            "size <width> <height> <gui scale>   resize the window",
            "wait <seconds> | help | quit");

    public final Minecraft mc;
    /** held keys and mouse buttons, with the ticks until they are let go */
    private final Map<InputConstants.Key, Integer> held = new HashMap<>();
    private double mouseX, mouseY;

    private Game(Minecraft mc) { this.mc = mc; }

    /** starts the game in this folder and the mods in it, as Fabric does */
    public static Game boot(Path gameDir, PrintStream out) {
        FabricLoader.setGameDir(gameDir);
        Minecraft mc = new Minecraft(gameDir);
        mc.out = out;
        // Only the client entrypoints run, unlike Fabric, which also runs the main entrypoints
        // before them.
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        return new Game(mc);
    }

    /** one client tick; then held keys count down and are let go, so a tap lasts one tick */
    public void tick() {
        mc.tick();
        for (InputConstants.Key k : new ArrayList<>(held.keySet())) {
            int left = held.get(k) - 1;
            if (left > 0) held.put(k, left);
            else release(k);
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** draws the open screen and what mods draw after it; one line per text, widget or tooltip */
    public List<String> render(int x, int y) {
        Screen s = mc.screen;
        if (s == null) return List.of();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        s.extractRenderState(g, x, y, 0);
        s.afterForeground.invoker().afterForeground(s, g, x, y, 0);
        return g.drawn();
    }

    public void input(String line) {
        String[] w = line.trim().split(" +", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split(" +");
        Screen s = mc.screen;
        switch (w[0]) {
            case "" -> {}
            case "chat" -> mc.player.connection.sendChat(rest);
            case "server" -> mc.gui.chatListener().handleSystemMessage(Component.literal(rest), false);
            case "clickchat" -> clickChat(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "key" -> press(key(rest), 1);
            case "hold" -> press(key(a[0]), (int) Math.round(Double.parseDouble(a[1]) * 20));
            case "click" -> {
                int b = a.length < 3 ? 0 : switch (a[2]) {
                    case "left" -> 0; case "right" -> 1; case "middle" -> 2; default -> Integer.parseInt(a[2]) - 1;
                };
                MouseButtonEvent e = mouse(a[0], a[1], b);
                // Double clicks are never reported: false is passed here and at every other
                // mouseClicked call, unlike Minecraft, whose mouse handler sets it on a quick
                // second click.
                if (s != null && !s.mouseClicked(e, false)) mc.show("[game] nothing at " + a[0] + "," + a[1]);
                if (mc.screen != null) mc.screen.mouseReleased(e);
            }
            case "drag" -> {
                MouseButtonEvent from = mouse(a[0], a[1], 0), to = mouse(a[2], a[3], 0);
                if (s == null) return;
                s.mouseClicked(from, false);
                s.mouseDragged(to, to.x() - from.x(), to.y() - from.y());
                s.mouseReleased(to);
            }
            case "scroll" -> { if (s != null) s.mouseScrolled(num(a[0]), num(a[1]), 0, num(a[2])); }
            case "type" -> { if (s != null) rest.codePoints().forEach(c -> s.charTyped(new CharacterEvent(c, 0))); }
            case "clipboard" -> {
                if (rest.isEmpty()) mc.show("[clipboard] " + mc.keyboardHandler.getClipboard());
                else mc.keyboardHandler.setClipboard(rest);
            }
            case "sidebar" -> mc.level.getScoreboard().setSidebar(rest.isEmpty() ? List.of() : List.of(rest));
            case "join" -> { mc.server = new ServerData(rest); mc.show("[game] joined " + rest); }
            case "leave" -> { mc.server = null; mc.show("[game] single player"); }
            case "menu" -> {
                int rows = Integer.parseInt(a[0]);
                String title = rest.substring(a[0].length()).trim();
                mc.setScreenAndShow(new ContainerScreen(new ChestMenu(new SimpleContainer(rows * 9)),
                        Component.literal(title)));
            }
            case "item" -> item(a, rest);
            case "screen" -> {
                if (s == null) mc.show("[screen] none");
                else {
                    mc.show("[screen] " + s.getTitle().getString() + " (" + s.width + "x" + s.height + ")");
                    for (String d : render(a.length > 1 ? (int) num(a[0]) : -1, a.length > 1 ? (int) num(a[1]) : -1)) {
                        mc.show("  " + d);
                    }
                }
            }
            case "size" -> {
                mc.getWindow().width = Integer.parseInt(a[0]);
                mc.getWindow().height = Integer.parseInt(a[1]);
                mc.getWindow().guiScale = Integer.parseInt(a[2]);
                if (s != null) s.init(mc, mc.getWindow().width, mc.getWindow().height);
            }
            case "help" -> mc.show(HELP);
            default -> {
                if (line.startsWith("/")) mc.player.connection.sendCommand(line.trim().substring(1));
                else mc.show("[game] unknown input, try help: " + line);
            }
        }
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private MouseButtonEvent mouse(String x, String y, int button) {
        mouseX = num(x);
        mouseY = num(y);
        return new MouseButtonEvent(mouseX, mouseY, button);
    }

    private InputConstants.Key key(String name) {
        String full = name.startsWith("key.") ? name : name.startsWith("mouse.") ? "key." + name : "key.keyboard." + name;
        InputConstants.Key k = InputConstants.getKey(full);
        if (k == InputConstants.UNKNOWN) throw new IllegalArgumentException("no key called " + name);
        return k;
    }

    /** a key or button goes down: a menu gets it, otherwise the key bindings do */
    private void press(InputConstants.Key k, int ticks) {
        boolean mouse = k.getType() == InputConstants.Type.MOUSE;
        if (mouse) mc.mouseHandler.setPressed(k.getValue(), true);
        else InputConstants.setDown(k.getValue(), true);
        held.put(k, Math.max(1, ticks));
        if (mc.screen != null) {
            if (mouse) mc.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, k.getValue()), false);
            else mc.screen.keyPressed(new KeyEvent(k.getValue(), 0, 0));
        } else {
            KeyMapping.click(k);
            KeyMapping.set(k, true);
        }
    }

    /**
     * Letting go never calls the open screen's keyReleased or mouseReleased, unlike Minecraft,
     * which passes releases to the screen.
     */
    private void release(InputConstants.Key k) {
        held.remove(k);
        if (k.getType() == InputConstants.Type.MOUSE) mc.mouseHandler.setPressed(k.getValue(), false);
        else InputConstants.setDown(k.getValue(), false);
        KeyMapping.set(k, false);
    }

    private void clickChat(int n) {
        List<Component> chat = mc.gui.messages;
        if (n < 1 || n > chat.size()) {
            mc.show("[game] no chat line " + n);
            return;
        }
        ClickEvent click = chat.get(chat.size() - n).getStyle().getClickEvent();
        // Other click actions, such as suggesting a command or opening a link, do nothing here,
        // while Minecraft acts on them.
        if (click instanceof ClickEvent.RunCommand r) mc.player.connection.sendCommand(r.command().substring(1));
        else if (click instanceof ClickEvent.CopyToClipboard c) mc.keyboardHandler.setClipboard(c.value());
        else mc.show("[game] that line does nothing when clicked");
    }

    /** item <slot> <count> <id|-> <uuid|-> <name> [| lore]... */
    private void item(String[] a, String rest) {
        if (!(mc.screen instanceof ContainerScreen cs)) {
            mc.show("[game] no menu open");
            return;
        }
        String[] text = rest.split(" +", 5)[4].split(" \\| ");
        ItemStack stack = new ItemStack(Integer.parseInt(a[1]));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(text[0]));
        List<Component> lore = new ArrayList<>();
        for (int i = 1; i < text.length; i++) lore.add(Component.literal(text[i]));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        CompoundTag tag = new CompoundTag();
        if (!a[2].equals("-")) tag.putString("id", a[2]);
        if (!a[3].equals("-")) tag.putString("uuid", a[3]);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        ((SimpleContainer) cs.getMenu().getContainer()).setItem(Integer.parseInt(a[0]), stack);
    }

    public static void main(String[] args) throws InterruptedException {
        Game game = boot(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) {
                    if (l.startsWith("wait ")) Thread.sleep((long) (num(l.substring(5).trim()) * 1000));
                    else lines.add(l);
                }
            } catch (Exception e) {
                System.out.println("[game] input ended: " + e);
            }
            lines.add("quit");
        }, "stand-in input");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[game] stand-in game started in " + FabricLoader.getInstance().getGameDir() + "; type help");
        while (true) {
            long start = System.currentTimeMillis();
            for (String l; (l = lines.poll()) != null; ) {
                if (l.trim().equals("quit")) System.exit(0);
                try {
                    game.input(l);
                } catch (RuntimeException e) {
                    System.out.println("[game] " + l + ": " + e);
                }
            }
            game.tick();
            Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
        }
    }
}
