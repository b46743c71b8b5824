/*
 * Two-level region picker that returns a CityResult to the caller. onCreate loads the top level
 * with parent id 0, and load stores that list as provinces. Tapping a province records it and
 * loads its children into the same ListView. Tapping a city completes the result and ends the
 * activity. shown tells the two levels apart by identity with provinces, and both the tap handler
 * and onBackPressed rely on that. Results come back through setResult under the key that getResult
 * reads.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.api.ApiConfig;
import app.api.ResultSubscriber;
import app.api.RetrofitFactory;
import app.base.BaseActivity;
import app.model.Region;
import app.view.RegionPicker;

import com.chaojiguanjia666.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the provinces, then the cities of the tapped one (api/region/region_id/{parent id}), and
 * returns the pick as a CityResult. A province without cities is itself the pick. Back on the city
 * list goes back to the provinces; back on the provinces cancels.
 */
public class ActCityPicker extends BaseActivity {

    public static class CityResult implements Serializable {
        public int provinceCode, cityCode;
        public String provinceName, cityName;
        /** The name of the region picked last: the city, or the province when it has no cities. */
        public String regionName;
    }

    ListView vList;
    /**
     * shown == provinces (same list object) means the province level is on screen.
     */
    List<Region> provinces, shown;
    /**
     * Filled in step by step as the user taps; replaced by a new one when back returns to the
     * provinces.
     */
    CityResult result = new CityResult();

    /** CITY, the one type there is, picks a province and then one of its cities. */
    public static Intent newIntent(RegionPicker.PickerType type) {
        Intent intent = new Intent();
        intent.setClassName("com.chaojiguanjia666", ActCityPicker.class.getName());
        return intent;
    }

    /** The pick carried by the result Intent; null when the picker was cancelled. */
    public static CityResult getResult(Intent data) {
        // The key must match the one finishWith uses.
        return data == null ? null : (CityResult) data.getSerializableExtra("city_result");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.act_city_picker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vList = findViewById(R.id.city_picker_list);
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // show builds the names in the order of shown, so the list position indexes it
                // directly.
                Region region = shown.get(position);
                // Overwritten at each level, so it ends as the last name tapped.
                result.regionName = region.name;
                if (shown == provinces) {
                    result.provinceCode = region.id;
                    result.provinceName = region.name;
                    // The province's id becomes the parent id for the city request.
                    load(region.id);
                } else {
                    result.cityCode = region.id;
                    result.cityName = region.name;
                    finishWith(result);
                }
            }
        });
        // 0 asks for the top level.
        load(0);
    }

    void load(final int parentId) {
        getUiHelper().showLoading(null);
        RetrofitFactory.subscribe(this, ApiConfig.getApiService().getRegion(parentId), new ResultSubscriber<Region.RegionList>() {
            @Override
            public void onModelResult(Region.RegionList list, String message, boolean success) {
                getUiHelper().dismissLoading();
                // A list is shown whatever its level; only the top level is kept, for going back.
                if (list != null) {
                    if (parentId == 0) provinces = list;
                    show(list);
                } else if (success && parentId != 0) {
                    finishWith(result);
                } else if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        });
    }

    void show(List<Region> regions) {
        shown = regions;
        List<String> names = new ArrayList<>();
        for (Region region : regions) names.add(region.name);
        vList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    void finishWith(CityResult result) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("city_result", result));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only when cities are shown and the provinces are known: the earlier province pick is
        // discarded and the province list comes back. Otherwise the default back ends the activity
        // without a result, so getResult returns null.
        if (shown != null && shown != provinces && provinces != null) {
            result = new CityResult();
            show(provinces);
        } else
            super.onBackPressed();
    }
}
