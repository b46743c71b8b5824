/*
 * Image view that loads the loading mipmap into itself with Glide while it is constructed, and
 * keeps a reference to its LoadingContent.
 */
package app.base;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.chaojiguanjia666.R;

class LoadingImage extends AppCompatImageView
{
    final LoadingContent content;

    LoadingImage(LoadingContent content, Context context)
    {
        super(context);
        this.content = content;
        Glide.with(getContext()).load(R.mipmap.loading).into(this);
    }
}
