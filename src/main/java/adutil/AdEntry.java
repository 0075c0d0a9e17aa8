/*
 * Holds one ad network's type, fixed at construction, and a loaded flag that setLoaded can change
 * later; nothing here checks the type, so any int is accepted.
 */
package adutil;

/** One network in an ad rotation: its type and whether it holds a loaded ad. */
public class AdEntry {
    private final int type;
    private boolean loaded;

    public AdEntry(int type, boolean loaded) {
        this.type = type;
        this.loaded = loaded;
    }

    public int getType() {
        return type;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
