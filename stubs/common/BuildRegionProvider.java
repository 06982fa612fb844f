// Stand-in for common.BuildRegionProvider of the OS vendor's framework (outside code): the id of the
// user space (a second space of the phone) the app runs in. The host has no such spaces: null.
package common;

public class BuildRegionProvider {
    public static String getSpaceId() {
        return null;
    }
}
