// Stand-in (stubs/) for NeoForge 21.1 / FML, which no registry here serves: only what the mod and the example host call.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends a payload to the player's client: it is encoded with its registered codec, checked against
 * the game's 1 MiB custom-payload cap, decoded again and handed to the registered client handler on
 * the client's main thread.
 */
public final class PacketDistributor {
    private static final int MAX_PAYLOAD_BYTES = 1024 * 1024;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(player, more);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.clientbound(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unknown payload type " + payload.type().id());
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.server.registryAccess());
        try {
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
            codec.encode(buf, payload);
            if (buf.readableBytes() > MAX_PAYLOAD_BYTES) {
                throw new IllegalArgumentException("Payload " + payload.type().id() + " may not be larger than " + MAX_PAYLOAD_BYTES + " bytes");
            }
            T decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            IPayloadHandler<T> handler = registration.handler();
            Minecraft.getInstance().execute(() -> handler.handle(decoded, () -> PacketFlow.CLIENTBOUND));
        } finally {
            buf.release();
        }
    }
}
