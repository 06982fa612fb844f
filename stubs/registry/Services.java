// Stand-in for registry.Services of the sign-in (account) SDK (outside code): the registry of the
// SDK's service implementations. Keeps what is registered.
package registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Services {
    public static class ServiceRegistry {
        private static final ServiceRegistry INSTANCE = new ServiceRegistry();

        private final List<Object> services = new CopyOnWriteArrayList<>();

        public static ServiceRegistry getInstance() {
            return INSTANCE;
        }

        public void register(Object service) {
            if (service != null) {
                services.add(service);
            }
        }

        public List<Object> getServices() {
            return services;
        }
    }
}
