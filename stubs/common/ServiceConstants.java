// Stand-in for common.ServiceConstants of a cloud SDK the tree lacks (outside code): the packages of
// the cloud services, as the statistics report names them.
package common;

public final class ServiceConstants {
    private ServiceConstants() {
    }

    public enum ServicePackage {
        FIND_DEVICE("com.xiaomi.finddevice");

        public final String pkg;

        ServicePackage(String pkg) {
            this.pkg = pkg;
        }
    }
}
