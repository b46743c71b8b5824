/*
 * Hosts the home page in a drawer layout: the menu fragment in the drawer and F1 as content. It
 * also feeds F1 the device location. onCreate adds both fragments on a first launch only, then
 * calls locate. locate either asks for location permission and stops, or asks LocationHelper for a
 * fix and passes it to F1. A granted permission result calls locate again, so the fix arrives once
 * access is allowed. Back closes an open drawer before leaving.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import app.base.BaseActivity;

import com.chaojiguanjia666.R;

import i.a.LocationHelper;

/**
 * The launcher: the home tab F1 with the FmHomeMenu drawer (home_drawer). The device location goes
 * to F1, which shows its city.
 */
public class ActHome extends BaseActivity {
    DrawerLayout vDrawer;

    @Override
    protected int getLayoutResId() {
        return R.layout.act_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores both fragments, so adding them again
        // would duplicate them.
        if (savedInstanceState == null) {
            // The menu comes first, so it listens for user changes before F1 loads the user.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_menu, new FmHomeMenu())
                    .add(R.id.home_content, new F1())
                    .commitNow();
        }
        // Runs on every create, recreation included, so each new instance asks for a fresh
        // location.
        locate();
    }

    /** Opens the menu drawer (F1's menu button). */
    public void openMenu() {
        vDrawer.openDrawer(GravityCompat.START);
    }

    void locate() {
        // Without fine location, both permissions are requested and nothing is located now;
        // onRequestPermissionsResult resumes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        LocationHelper.locate(this, new LocationHelper.Callback() {
            @Override
            public void onLocation(LocationHelper.Position location) {
                // commitNow in onCreate means F1 is attached by the time a location arrives; a
                // null check still covers a missing fragment.
                F1 home = (F1) getSupportFragmentManager().findFragmentById(R.id.home_content);
                if (home != null) home.setLocation(location);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant, fine location, decides; a denial stops here and F1 gets no
        // location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            locate();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer instead of leaving.
        if (vDrawer.isDrawerOpen(GravityCompat.START))
            vDrawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
