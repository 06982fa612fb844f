// Stand-in for securitycenter.SecurityManagerCallbacks of the OS vendor's security center service
// (a host program, outside code): the callbacks its SecurityManager answers through.
package securitycenter;

public class SecurityManagerCallbacks {
    public interface ResultCallback {
        void onResult(boolean result);
    }
}
