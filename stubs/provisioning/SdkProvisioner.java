// Stand-in for the provisioner of the smart-home (IoT) SDK (outside code), which pairs new devices
// with the maker's cloud. That flow is not here: it behaves as the app's StubProvisioner.
package provisioning;

import provision.core.StubProvisioner;

public class SdkProvisioner extends StubProvisioner {
}
