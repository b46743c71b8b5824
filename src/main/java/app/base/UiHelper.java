/*
 * Gives activities and fragments shared UI services: a reused loading dialog, screen-scaled sizes,
 * Glide image loading, a photo popup, reusable alert dialogs and callback-based activity results.
 * init binds it to an activity or a fragment. startForResult stores a ResultCallback under its
 * request code. The owner must forward its onActivityResult here, which removes the matching
 * callback and reports whether the result was handled.
 */
package app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chaojiguanjia666.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UiHelper
{
    Fragment fragment;
    Activity activity;
    AlertDialog progressDialog;
    /**
     * Holds pending result callbacks, newest first. The list is created on the first
     * startForResult.
     */
    List<ResultCallback> callbacks;

    public UiHelper init(Activity activity, Fragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
        return this;
    }

    public Fragment getFragment()
    { return fragment; }

    /**
     * The activity is looked up through the fragment only while none is cached. A null from an
     * unattached fragment is not kept, so the lookup is retried, but an activity once found is
     * kept.
     */
    public Activity getActivity()
    { return activity == null && fragment != null ? (activity = fragment.getActivity()) : activity; }

    public Context getContext()
    { return getActivity(); }

    public float scaleDp(float dp)
    {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The shorter screen side counts as 360 units, so the result does not change with
        // orientation. For example, on a 1080×1920 screen, 1080 / 360 × 180 gives 540.
        float baseWidth = Math.min(dm.widthPixels, dm.heightPixels);
        return baseWidth / 360f * dp;
    }

    public int scaleDpInt(float dp)
    { return (int) scaleDp(dp); }

    public void dismissLoading()
    { if (progressDialog != null) progressDialog.dismiss(); }

    public void showLoading(CharSequence message)
    {
        if (progressDialog == null)
        { progressDialog = new LoadingDialog(this, getContext()); }
        // A null message falls back to the default loading text. An empty message is passed
        // through and hides the text.
        progressDialog.setMessage(message == null ? "加载中..." : message);
        progressDialog.show();
    }

    public void loadImage(View view, Object path, int defaultIcon)
    {
        if (view instanceof ImageView)
        {
            // A zero icon means no error drawable is applied.
            if (defaultIcon == 0)
            { Glide.with(getContext()).load(path).into((ImageView) view); }
            else Glide.with(getContext()).load(path).apply(RequestOptions.errorOf(defaultIcon)).into((ImageView) view);
        } else Glide.with(getContext()).load(path).apply(RequestOptions.errorOf(defaultIcon)).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>()
        {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition)
            { view.setBackgroundDrawable(resource); }
        });
    }

    public void showPhotoDialog(final Object photo)
    {
        // Nothing is shown for null or for an empty character sequence. Any other object goes
        // straight to Glide.
        if (photo == null || photo instanceof CharSequence && ((CharSequence) photo).length() < 1) return;
        new Dialog(getContext())
        {
            @Override
            protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                if (getWindow() != null)
                {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    WindowManager.LayoutParams attr = getWindow().getAttributes();
                    attr.horizontalMargin = attr.verticalMargin = 0;
                }
                setContentView(new AppCompatImageView(getContext())
                {
                    {
                        // Scaling 360 returns the shorter screen side in pixels, so the image is a
                        // square that fits either orientation, for example 1080×1080 on a
                        // 1080×1920 screen.
                        int size = scaleDpInt(360);
                        setLayoutParams(new ViewGroup.LayoutParams(size, size));
                        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        Glide.with(getContext()).load(photo)
                                .apply(RequestOptions.placeholderOf(R.mipmap.dft_item)).into(this);
                    }
                });
            }
        }.show();
    }


    /**
     * Dialog description whose subclasses supply texts and handle clicks. The dialog is reused
     * across show calls.
     */
    public static abstract class AlertOptions implements View.OnClickListener
    {
        CharSequence message;
        /**
         * Button labels by index: 0 is positive, 1 is neutral and 2 is negative. A missing entry
         * gives an empty label, which hides its button.
         */
        private String[] texts;

        public AlertOptions()
        { }

        public AlertOptions(CharSequence message)
        { this.message = message; }

        /**
         * Keeps the dialog from the last show, so the next show can reuse it and onClick can tell
         * its buttons apart.
         */
        private AlertDialog dialog;

        public void show(Context context)
        {
            AlertDialog dialog = this.dialog;
            boolean progress = isProgress();
            // ProgressDialog extends AlertDialog, so both branches check for it. A cached dialog
            // of the wrong kind is replaced, and one of the right kind is reused.
            if (progress)
            {
                if (!(dialog instanceof ProgressDialog))
                    dialog = new ProgressDialog(context);
            } else if (dialog == null || dialog instanceof ProgressDialog)
            {
                dialog = new AlertDialog.Builder(context).create();
            }
            dialog.setCancelable(isCancelable());
            dialog.setTitle(getTitle());
            dialog.setMessage(getMessage());
            int[] keys = new int[]{ DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
            // Placeholder buttons are set before show because AlertDialog creates button views
            // only for buttons it was given. After show, getButton returns those views so they can
            // be relabeled.
            for (int key : keys)//有的用不着
            { dialog.setButton(key, " ", (DialogInterface.OnClickListener) null); }
            dialog.show();
            for (int i = 0; i < keys.length; i++)
            {
                int key = keys[i];
                CharSequence text;
                switch (i)
                {
                    default:
                    case 0:
                        text = getPositiveText();
                        break;
                    case 1:
                        text = getNegativeText();
                        break;
                    case 2:
                        text = getNeutralText();
                        break;
                }
                Button button = dialog.getButton(key);
                if (text != null && text.length() > 0)
                {
                    button.setText(text);
                    // A listener set directly on the button replaces the dialog's own handler,
                    // which would dismiss the dialog automatically. onClick below then decides
                    // whether to close.
                    button.setOnClickListener(this);
                    button.setVisibility(View.VISIBLE);
                } else
                {
                    button.setVisibility(View.GONE);
                }
            }
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button.getVisibility() == View.VISIBLE)
            {
                button.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }
            this.dialog = dialog;
        }

        public boolean isProgress()
        { return false; }

        public boolean isCancelable()
        { return true; }

        public CharSequence getTitle()
        { return null; }

        public CharSequence getMessage()
        { return message; }

        public CharSequence getPositiveText()
        { return texts != null && texts.length > 0 ? texts[0] : ""; }

        public CharSequence getNeutralText()
        { return texts != null && texts.length > 1 ? texts[1] : ""; }

        public CharSequence getNegativeText()
        { return texts != null && texts.length > 2 ? texts[2] : ""; }

        @Override
        public void onClick(View v)
        {
            if (dialog != null)
            {
                boolean handled = false;
                if (v != null)
                {
                    if (v == dialog.getButton(DialogInterface.BUTTON_POSITIVE))
                    {
                        handled = onPositiveClick(dialog);
                    } else if (v == dialog.getButton(DialogInterface.BUTTON_NEUTRAL))
                    {
                        handled = onNeutralClick(dialog);
                    } else if (v == dialog.getButton(DialogInterface.BUTTON_NEGATIVE))
                    {
                        handled = onNegativeClick(dialog);
                    }
                }
                // A handler that returns true keeps the dialog open. A return of false, or a view
                // that matches no button, closes it.
                if (!handled)
                { dialog.dismiss(); }
            }
        }

        public boolean onPositiveClick(DialogInterface dialog)
        { return false; }

        public boolean onNeutralClick(DialogInterface dialog)
        { return false; }

        public boolean onNegativeClick(DialogInterface dialog)
        { return false; }
    }

    public void showDialog(AlertOptions options)
    { options.show(getContext()); }

    public void showAlert(final String message)
    {
        // Shows a message that cannot be cancelled, with one positive button. The other labels
        // stay empty, so those buttons are hidden.
        showDialog(new AlertOptions(message)
        {
            @Override
            public boolean isCancelable()
            { return false; }

            @Override
            public CharSequence getMessage()
            { return message; }

            @Override
            public CharSequence getPositiveText()
            { return "知道了"; }
        });
    }

    public static abstract class ResultCallback
    {
        /**
         * Keeps the low 16 bits of hashCode, the range support-library fragments accept for
         * request codes. For example, 0x12345678 gives 0x5678, which is 22136. When two callbacks
         * collide, the newest registered one wins.
         */
        public final int requestCode = hashCode() & 0xFFFF;

        public Intent getIntent()
        { return null; }

        protected abstract void onResult(boolean OK, Intent data);

        protected boolean handleResult(int resultCode, Intent data)
        {
            // Maps RESULT_OK to true and every other code, including cancellation, to false. The
            // result is always reported as handled.
            onResult(resultCode == Activity.RESULT_OK, data);
            return true;
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultCallback callback = null;
        // Scans newest first and removes the first callback whose code matches, so each
        // registration receives at most one result.
        if (callbacks != null && callbacks.size() > 0)
        {
            for (Iterator<ResultCallback> iterator = callbacks.iterator();
                 iterator.hasNext(); )
            {
                ResultCallback candidate = iterator.next();
                if (candidate.requestCode == requestCode)
                {
                    iterator.remove();
                    callback = candidate;
                    break;
                }
            }
        }
        // Returns false when nothing matched, which lets the owner pass the result to the
        // framework.
        return callback != null && callback.handleResult(resultCode, data);
    }

    public void startActivity(Class<? extends Activity> activity)
    { getActivity().startActivity(new Intent(getActivity(), activity)); }

    public boolean startForResult(Intent intent, ResultCallback callback)
    {
        // Removing the same callback first keeps it from being listed twice when it is started
        // again.
        if (callbacks == null)
            callbacks = new LinkedList<>();
        else //remove old
            callbacks.remove(callback);
        callbacks.add(0, callback);
        boolean result = false;
        Fragment fragment = getFragment();
        try
        {
            // With a fragment owner, the activity is started through the fragment, so the result
            // comes back to the fragment's onActivityResult.
            if (fragment != null)
            { fragment.startActivityForResult(intent, callback.requestCode); }
            else getActivity().startActivityForResult(intent, callback.requestCode);
            result = true;
        } catch (Exception e)
        { e.printStackTrace(); }
        return result;
    }

    public boolean startForResult(ResultCallback callback)
    { return startForResult(callback.getIntent(), callback); }
}
