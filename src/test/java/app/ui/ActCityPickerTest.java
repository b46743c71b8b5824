/*
 * Drives ActCityPicker in city mode against the region data from TestApi. shown reads the names
 * currently listed. tap clicks a name by its position and idles the API so the next level loads.
 * The tests follow taps and back presses through to the result the picker returns, or to its
 * cancellation.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;
import app.TestApi;
import app.view.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** Provinces, then their cities, from the region service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActCityPickerTest {
    ActCityPicker picker;

    @Before
    public void setUp() {
        TestApi.start();
        TestApi.login("13800138000", "123456");
        picker = Robolectric.buildActivity(ActCityPicker.class, ActCityPicker.newIntent(RegionPicker.PickerType.CITY))
                .setup().get();
        TestApi.idle();
    }

    List<String> shown() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items through the list, so it reflects whichever level is showing.
        for (int i = 0; i < picker.vList.getCount(); i++) names.add(picker.vList.getItemAtPosition(i).toString());
        return names;
    }

    void tap(String name) {
        // The position is looked up by name in the current list; a name that is not shown gives
        // -1.
        picker.vList.performItemClick(null, shown().indexOf(name), 0);
        TestApi.idle();
    }

    @Test
    public void picksProvinceThenCity() {
        assertEquals(Arrays.asList("北京市", "上海市", "浙江省", "广东省"), shown());
        tap("广东省");
        // Tapping a province replaces the list with that province's cities.
        assertEquals(Arrays.asList("广州市", "深圳市", "佛山市"), shown());
        tap("深圳市");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ActCityPicker.CityResult result = ActCityPicker.getResult(shadowOf(picker).getResultIntent());
        assertEquals(440000, result.provinceCode);
        assertEquals("广东省", result.provinceName);
        assertEquals(440300, result.cityCode);
        assertEquals("深圳市", result.cityName);
        // For a city pick, the region name is the city's own name.
        assertEquals("深圳市", result.regionName);
    }

    @Test
    public void backReturnsToProvincesThenCancels() {
        tap("浙江省");
        picker.onBackPressed();
        assertEquals(Arrays.asList("北京市", "上海市", "浙江省", "广东省"), shown());
        tap("北京市");
        // Here the province's city list holds only the province's own name.
        assertEquals(Arrays.asList("北京市"), shown());
        // The first back returns to the provinces; the second cancels and finishes with no result.
        picker.onBackPressed();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(ActCityPicker.getResult(shadowOf(picker).getResultIntent()));
        // getResult returns null for an Intent that carries no result.
        assertNull(ActCityPicker.getResult(new Intent()));
    }
}
