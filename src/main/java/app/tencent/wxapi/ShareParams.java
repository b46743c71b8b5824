/*
 * Plain holder filled by the caller; the fields used depend on whether a share or a mini-program
 * launch is made.
 */
package app.tencent.wxapi;

import android.graphics.Bitmap;

/**
 * What to share to WeChat, or which mini program to open.
 */
public class ShareParams {

    public String userName; // 小程序的原始ID
    public String path;
    public String webpageUrl;
    public String title;
    public String description;
    public Bitmap thumb;
    public boolean timeline;
}
