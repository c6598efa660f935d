/*
 * Rejects player logins while the server is flagged as initializing or updating, using a kick
 * message taken from the loaded language values.
 */
package cydelio.Cydelio.Functions;

import java.util.List;

import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

import cydelio.Cydelio.Data.Values;

public class Events {
    /**
     * Both checks run. When both flags are true, the second disallow replaces the first, so the
     * updating message is the one shown.
     */
    public static void E_onPlayerPerLogin(AsyncPlayerPreLoginEvent event) {
        if (Values.isInitializing) {
            disallow(event, "server.initializing");
        }
        if (Values.isUpdating) {
            disallow(event, "server.updating");
        }
    }
    /**
     * Turns & colour codes into §. A String[] or List is joined with a newline after every line,
     * including the last; a missing or other-typed value still kicks, but with an empty message.
     */
    private static void disallow(AsyncPlayerPreLoginEvent event, String node) {
        Object object = Values.LanguageValue.get(node);
        StringBuilder message = new StringBuilder();
        if (object instanceof String string) {
            message.append(string.replace("&", "§"));
        } else if (object instanceof String[] strings) {
            for (String s : strings) {
                message.append(s.replace("&", "§")).append("\n");
            }
        } else if (object instanceof List<?> list) {
            for (Object o : list) {
                message.append(String.valueOf(o).replace("&", "§")).append("\n");
            }
        }
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, String.valueOf(message));
    }
}
