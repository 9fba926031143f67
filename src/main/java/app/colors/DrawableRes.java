package app.colors;

import np.com.softwel.swtruss2d.R;

/** Drawables read through this holder; the seek thumbs are bitmaps for BitmapFactory. */
public final class DrawableRes {
    public static final int deleteIcon = R.drawable.ic_delete;
    public static final int dialogIcon = R.drawable.ic_delete;
    public static final int seekThumb = R.drawable.seek_thumb;
    public static final int seekThumbPressed = R.drawable.seek_thumb_pressed;
}
