package app.plugin.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which device model a product id (from a BLE advertisement) stands for. Models are registered as
 * their configs become known; an unknown id gives null.
 */
public class ProductModelRegistry {
    private static final ProductModelRegistry INSTANCE = new ProductModelRegistry();

    private final Map<Integer, String> models = new ConcurrentHashMap<>();

    public static ProductModelRegistry getInstance() {
        return INSTANCE;
    }

    public void register(int productId, String model) {
        if (model == null) {
            models.remove(productId);
        } else {
            models.put(productId, model);
        }
    }

    public String getModel(int productId) {
        return models.get(productId);
    }
}
