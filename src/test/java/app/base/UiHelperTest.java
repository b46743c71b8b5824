/*
 * Exercises UiHelper's result routing, loading dialog and alert dialog. Recorder is a
 * ResultCallback with a fixed request Intent that records every result. startForResult registers
 * it, Robolectric's receiveResult feeds a result back through the activity, and
 * UiHelper.onActivityResult must hand it to that one callback and then drop it. The dialog tests
 * inspect the latest dialog Robolectric recorded.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiHelperTest
{
    /**
     * The requestCode the test reads comes from ResultCallback and is set when startForResult
     * registers the callback.
     */
    static class Recorder extends UiHelper.ResultCallback
    {
        final Intent request;
        final List<Intent> results = new ArrayList<>();
        /**
         * A Boolean rather than a boolean, so it stays null until a result arrives and a false
         * result can be told apart from none.
         */
        Boolean ok;

        Recorder(String action)
        { request = new Intent(action); }

        @Override
        public Intent getIntent()
        { return request; }

        @Override
        protected void onResult(boolean OK, Intent data)
        {
            ok = OK;
            results.add(data);
        }
    }

    HostActivity host;

    @Before
    public void setUp()
    { host = Robolectric.buildActivity(HostActivity.class).setup().get(); }

    @Test
    public void resultCallbacksRunOnceForTheirOwnRequest()
    {
        Recorder photo = new Recorder("photo"), city = new Recorder("city");
        // Two callbacks wait at the same time; each result must reach only the callback that made
        // its request.
        assertTrue(host.getUiHelper().startForResult(photo));
        assertTrue(host.getUiHelper().startForResult(city));

        Intent data = new Intent().putExtra("city", "杭州");
        // receiveResult finds the request code of the activity that was started with this Intent,
        // so the Recorder's own request object is passed.
        shadowOf(host).receiveResult(city.request, Activity.RESULT_OK, data);
        assertEquals(data, city.results.get(0));
        assertTrue(city.ok);
        assertTrue(photo.results.isEmpty());

        // Taken once: the same code again finds no callback; the other one is still waiting.
        assertFalse(host.getUiHelper().onActivityResult(city.requestCode, Activity.RESULT_OK, data));
        assertEquals(1, city.results.size());
        // A cancelled result with null data still reaches the callback, giving ok false and a null
        // entry.
        shadowOf(host).receiveResult(photo.request, Activity.RESULT_CANCELED, null);
        assertFalse(photo.ok);
        assertNull(photo.results.get(0));
    }

    @Test
    public void aFragmentsRequestComesBackToItsCallback()
    {
        BaseFragment page = new BaseFragment();
        // Added by tag without a container view, the fragment still has an activity for its
        // UiHelper. The result arrives at the host activity but must come back to the fragment's
        // callback.
        host.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        Recorder pick = new Recorder("pick");
        assertTrue(page.getUiHelper().startForResult(pick));

        shadowOf(host).receiveResult(pick.request, Activity.RESULT_OK, new Intent("picked"));
        assertEquals("picked", pick.results.get(0).getAction());
    }

    @Test
    public void loadingShowsTheMessageGivenBeforeTheDialogWasBuilt()
    {
        // The message is given before any dialog exists; the dialog built afterwards must show it.
        host.getUiHelper().showLoading("提交中");
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertEquals("提交中", dialog.messageView.getText().toString());
        assertEquals(View.VISIBLE, dialog.messageView.getVisibility());
    }

    @Test
    public void alertButtonsCarryTheirOwnTexts()
    {
        // Only the positive and neutral texts are overridden; the negative button, which has no
        // text, is expected to be hidden.
        host.getUiHelper().showDialog(new UiHelper.AlertOptions("退出登录?")
        {
            @Override
            public CharSequence getPositiveText()
            { return "确定"; }

            @Override
            public CharSequence getNeutralText()
            { return "返回"; }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("返回", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
