// Stand-in for the Paper server: the console; an operator, it prints what it receives as
// "[console] text".
package org.bukkit.standin;

import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;

final class StandInConsole extends StandInSender implements ConsoleCommandSender {
    StandInConsole(StandInServer server) {
        super(server);
    }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public void sendMessage(Component message) {
        server.print("[console] " + plain(message));
    }
}
