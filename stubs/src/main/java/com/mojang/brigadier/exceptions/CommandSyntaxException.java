// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
