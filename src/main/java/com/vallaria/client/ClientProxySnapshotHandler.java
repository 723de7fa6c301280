/*
 * Receives Proxy snapshot payloads and defers the work with enqueueWork, so the menu is read and
 * changed on the client's main thread rather than on the network thread that delivered the packet.
 */
package com.vallaria.client;

import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.net.RecursiveProxySnapshotPayload;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handler for Proxy state snapshots.
 */
public final class ClientProxySnapshotHandler {

    private ClientProxySnapshotHandler() {
    }

    public static void handle(RecursiveProxySnapshotPayload payload, IPayloadContext context) {
        // Applies the snapshot only to the matching open Proxy menu; failures are ignored.
        context.enqueueWork(() -> {
            try {
                // A player that is not a LocalPlayer leaves the snapshot unused; a null player
                // also fails this instanceof test.
                if (!(context.player() instanceof LocalPlayer localPlayer)) {
                    return;
                }
                if (localPlayer.containerMenu instanceof RecursiveProxyCrafterMenu menu
                        && menu.containerId == payload.containerId()) {
                    menu.applyClientSnapshot(
                            payload.statusOrdinal(),
                            payload.seedsReady(),
                            payload.seeds(),
                            payload.netInputs(),
                            payload.netOutputs(),
                            payload.rejectOrdinal(),
                            payload.powerWaiting());
                }
            } catch (Throwable throwable) {
            }
        });
    }
}
