package app.base;

import android.content.Context;
import android.support.v7.widget.q;

import com.bumptech.glide.f_2;
import com.chaojiguanjia666.R;

/**
 * Image view that starts loading the loading animation through Glide when constructed.
 */
class LoadingImage extends q
{
    final LoadingContent content;

    LoadingImage(LoadingContent content, Context context)
    {
        super(context);
        this.content = content;
        f_2.a(getContext()).a(R.mipmap.loading).a(this);
    }
}
