package cydelio;

import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in that tests pack into addon jars: enabled, it says its version and whether a login would get in. */
public class TestAddon extends JavaPlugin {
    @Override
    public void onEnable() {
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent("Probe");
        getServer().getPluginManager().callEvent(login);
        getServer().getConsoleSender().sendMessage(getName() + " " + getDescription().getVersion() + " enabled, login " + login.getLoginResult() + " " + login.getKickMessage());
        if (getName().equals("Broken")) {throw new IllegalStateException("broken addon");}
    }
}
