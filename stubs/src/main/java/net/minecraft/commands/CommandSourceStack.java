// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Carries a command's feedback target, server and permission level; sendSuccess ignores
 * allowLogging here, which in Minecraft also informs operators.
 */
public final class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource source, MinecraftServer server, int permissionLevel) {
        this.source = source;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
