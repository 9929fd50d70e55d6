// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A connected player; its chat goes to the client that the host attaches. */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private final int permissionLevel;
    private final Consumer<Component> chat;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, Consumer<Component> chat) {
        super(profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.chat = chat;
    }

    @Override
    public void sendSystemMessage(Component message) {
        chat.accept(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, permissionLevel);
    }
}
