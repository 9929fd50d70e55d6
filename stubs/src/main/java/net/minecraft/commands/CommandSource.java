// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes: the console's log or a player's chat. */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
