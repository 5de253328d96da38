// Stand-in for the Paper server: the remote console (RCON); an operator, it prints what it
// receives as "[rcon] text".
package org.bukkit.standin;

import net.kyori.adventure.text.Component;
import org.bukkit.command.RemoteConsoleCommandSender;

final class StandInRemoteConsole extends StandInSender implements RemoteConsoleCommandSender {
    StandInRemoteConsole(StandInServer server) {
        super(server);
    }

    @Override
    public String getName() { return "Rcon"; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public void sendMessage(Component message) {
        server.print("[rcon] " + plain(message));
    }
}
