/*
 * Builds the dialog's content in code: a vertical, centred column with a square LoadingImage above
 * a TextView. The constructor hands its message view back to the dialog and then replays the
 * dialog's stored message into it. Sizes are in dp converted through the dialog's uiHelper, so the
 * dialog must have its helper ready before this view is made.
 */
package app.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Content of the loading dialog: the loading image above the message. The message set on the
 * dialog before this view existed is applied once the message view is in place.
 */
class LoadingContent extends LinearLayout
{
    final LoadingDialog dialog;
    final LoadingImage image;
    final TextView messageView;

    LoadingContent(LoadingDialog dialog, Context context)
    {
        super(context);
        this.dialog = dialog;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // One 16dp padding on all sides; half of it later separates the message from the image.
        int padding = dialog.uiHelper.scaleDpInt(16);
        setPadding(padding, padding, padding, padding);
        int size = dialog.uiHelper.scaleDpInt(60);
        // The image is a 60dp square and receives this view as its parent.
        addView(image = new LoadingImage(this, context), new LayoutParams(size, size));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, 0);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The dialog must hold the view before setMessage runs, or the message stored earlier
        // would have nowhere to go.
        dialog.messageView = messageView;
        dialog.setMessage(dialog.message);
    }
}
