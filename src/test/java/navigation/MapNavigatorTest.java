package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.xiaomi.finddevice.protocol.GpsInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Navigating to a device opens an installed map app at the device's position in that app's coordinates. */
@RunWith(RobolectricTestRunner.class)
public class MapNavigatorTest {

    private final List<GpsInfo> position = Arrays.asList(
            new GpsInfo("", true, 116.404, 39.915, 20, "baidu", "", ""),
            new GpsInfo("", true, 116.397, 39.908, 20, "autonavi", "", ""));

    private static void install(Application app, String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theOnlyMapAppOpensAtTheDevicesPosition() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.autonavi.minimap");

        MapNavigator.openMap(app, position, "Phone", 1, null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.autonavi.minimap", started.getPackage());
        Uri uri = started.getData();
        assertEquals("androidamap", uri.getScheme());
        assertEquals("39.908", uri.getQueryParameter("lat"));
        assertEquals("116.397", uri.getQueryParameter("lon"));
        assertEquals("Phone", uri.getQueryParameter("poiname"));
    }

    @Test
    public void aRememberedChoiceAmongSeveralMapsOpensInItsCoordinates() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.autonavi.minimap");
        install(app, "com.baidu.BaiduMap");
        app.getSharedPreferences("map_navigator", 0).edit()
                .putString("remembered_map_package", "com.baidu.BaiduMap").commit();

        MapNavigator.openMap(app, position, "Phone", 1, null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", started.getPackage());
        Uri uri = started.getData();
        assertEquals("39.915,116.404", uri.getQueryParameter("location"));
        assertEquals("bd09ll", uri.getQueryParameter("coord_type"));
        assertTrue(uri.toString().startsWith("baidumap://map/marker"));
    }
}
