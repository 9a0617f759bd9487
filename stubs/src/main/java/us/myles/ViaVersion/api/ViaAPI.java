// Stand-in for ViaVersion's us.myles.ViaVersion.api.ViaAPI.
package us.myles.ViaVersion.api;

public interface ViaAPI<T> {
    int getPlayerVersion(T player);
}
