// Stand-in for ViaVersion's us.myles.ViaVersion.api.Via: answers the protocol each player joined the host with.
package us.myles.ViaVersion.api;

import org.bukkit.entity.Player;

public class Via {
    private static final ViaAPI<Player> API = player -> player.protocol;

    public static ViaAPI<Player> getAPI() {
        return API;
    }
}
