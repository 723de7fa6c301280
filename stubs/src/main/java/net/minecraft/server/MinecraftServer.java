// Stand-in for Minecraft's MinecraftServer: the integrated server with one level; tasks run on the next tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel(this);

    /** Queues the task for the next tick (from any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** host: runs the tasks queued so far. */
    public void runTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }

    /** host: one game tick of the overworld. */
    public void tick() {
        overworld.tick();
    }

    /** host: a player joins: the server player, its client twin (Minecraft.player), then PlayerLoggedInEvent. */
    public ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        LocalPlayer client = new LocalPlayer(name);
        player.client = client;
        overworld.players().add(player);
        Minecraft.getInstance().login(client, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }
}
