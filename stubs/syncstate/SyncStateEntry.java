// Stand-in for syncstate.SyncStateEntry, a row of the OS vendor's sync-state provider (outside code):
// the authority, whether its sync is on, and the source of the last change.
package syncstate;

public class SyncStateEntry {
    public String authority;
    public boolean isOn;
    public String source;
}
