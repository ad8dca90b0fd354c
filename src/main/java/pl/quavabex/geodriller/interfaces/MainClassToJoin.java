/*
 * Contract for models that carry a server-side id and can be looked up by that id.
 */
package pl.quavabex.geodriller.interfaces;

public interface MainClassToJoin {
    public long getServer_id();

    public void setServer_id(long server_id);

    public boolean findByServerId(long server_id);
}
