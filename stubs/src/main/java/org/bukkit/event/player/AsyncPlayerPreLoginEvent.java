// Stand-in (stubs/) for the Bukkit API: only what Cydelio calls, not the real server.
package org.bukkit.event.player;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result {ALLOWED, KICK_OTHER}

    private final String name;
    private Result result = Result.ALLOWED;
    private String message = "";

    public AsyncPlayerPreLoginEvent(String name) {this.name = name;}

    public String getName() {return name;}

    public Result getLoginResult() {return result;}

    public String getKickMessage() {return message;}

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
