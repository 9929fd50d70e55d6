// Stand-in (stubs/) for NeoForge 21.1 / FML, which no registry here serves: only what the mod and the example host call.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Posted on the server thread once the server has stopped ticking. */
public final class ServerStoppedEvent extends Event {
}
