// Stand-in for Minecraft's LocalPlayer: the client side of the one player (its containerMenu is the client menu).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(String name) {
        super(name);
    }
}
