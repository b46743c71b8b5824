/*
 * Progress dialog that shows LoadingContent as its body and takes its width from the owning
 * UiHelper's screen scaling. It keeps the message itself instead of passing it to ProgressDialog.
 * Once messageView is set, an empty message hides the text and leaves the window background
 * transparent.
 */
package app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chaojiguanjia666.R;

class LoadingDialog extends ProgressDialog
{
    final UiHelper uiHelper;
    TextView messageView;
    CharSequence message;

    LoadingDialog(UiHelper uiHelper, Context context)
    {
        super(context);
        this.uiHelper = uiHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(new LoadingContent(this, getContext()));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The width is set on each start. 180 scaled units is half the shorter screen side, so a
        // 1080×1920 screen gives 540 px.
        getWindow().getAttributes().width = uiHelper.scaleDpInt(180);
    }

    @Override
    public void setMessage(CharSequence message)
    {
        this.message = message;
        if (messageView != null)
        {
            int color = Color.TRANSPARENT;
            if (TextUtils.isEmpty(message))
            { messageView.setVisibility(View.GONE); }
            else
            {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
                color = getContext().getResources().getColor(R.color.colorBackgroundFloating);
            }
            // The background change is skipped when there is no window.
            if (getWindow() != null)
                getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
    }
}
