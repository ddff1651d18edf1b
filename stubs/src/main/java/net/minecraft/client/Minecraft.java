/* Stand-in for the Minecraft client (not the real game): the parts the mod reaches through it,
   a task queue for other threads, the client tick, and a record of everything the game shows
   (chat, titles, sounds, commands to the server, links, screens). Nothing is rendered. */
package net.minecraft.client;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class Minecraft {
    private static volatile Minecraft instance;

    public final Options options;
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    public final ClientLevel level = new ClientLevel();
    public final LocalPlayer player = new LocalPlayer();
    public Screen screen;
    /** stand-in only: the server joined, null in single player */
    public ServerData server;
    /** stand-in only: every line the game showed, in order; printed too when out is set */
    public final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    public PrintStream out;

    private final Window window = new Window();
    private final SoundManager sounds = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Path gameDir) {
        options = new Options(gameDir);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** runs the task on the game thread at the next tick */
    public void execute(Runnable task) { tasks.add(task); }

    public Window getWindow() { return window; }

    public ServerData getCurrentServer() { return server; }

    public SoundManager getSoundManager() { return sounds; }

    public void setScreenAndShow(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        KeyMapping.releaseAll();
        if (next == null) {
            show("[screen] closed");
            return;
        }
        show("[screen] " + next.getTitle().getString());
        next.init(this, window.width, window.height);
    }

    /** one client tick: queued tasks, the open screen, then the mods' end-of-tick listeners */
    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        if (screen != null) screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** stand-in only: records a line of what the game shows */
    public void show(String line) {
        shown.add(line);
        if (out != null) out.println(line);
    }

    public static final class SoundManager {
        public void play(SimpleSoundInstance sound) {
            // Records the sound's location instead of playing it.
            getInstance().show("[sound] " + sound.getLocation());
        }
    }
}
