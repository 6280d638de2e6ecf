/*
 * Sets an image from a URL on a view, either as its background or as its ImageView content,
 * through an AsyncImageLoader. Each call asks the loader for a drawable it can return at once; on
 * a hit it is applied immediately, otherwise a placeholder (resource id or bitmap) is shown and
 * the callback applies the drawable if the loader delivers it later. A null or empty URL skips the
 * loader and shows the placeholder. The optional listener is told of every outcome, with null when
 * the placeholder was used, so it may be called twice for one request.
 */
package com.message.ui.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

public class LoaderImageUtils {

    /**
     * One loader per instance; all three load methods share it.
     */
    private AsyncImageLoader asyncImageLoader = null;
    /**
     * A single listener serves every call on this instance, so its callback carries only the
     * drawable and cannot tell which view or URL it belongs to.
     */
    private LoaderImageListener loaderImageListener = null;

    public LoaderImageUtils() {
        asyncImageLoader = new AsyncImageLoader();
    }

    public void SetLoaderImageListener(LoaderImageListener loaderImageListener) {
        this.loaderImageListener = loaderImageListener;
    }

    public void loadImageBackground(String url, final View view, final int tmpImgId, boolean isVerifyMD5) {

        if (url != null && !url.equals("")) {
            // The returned drawable is the immediate result; null means the image is not at hand
            // yet and the callback is the only way it will arrive.
            Drawable cacheImage = asyncImageLoader.loadDrawable(url, isVerifyMD5, new AsyncImageLoader.ImageCallBack() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    // A late callback with a null drawable changes nothing and does not notify the
                    // listener.
                    if (imageDrawable != null && view != null) {
                        view.setBackgroundDrawable(imageDrawable);
                        if (loaderImageListener != null) {
                            loaderImageListener.LoaderImageFinish(imageDrawable);
                        }
                    }
                }
            });
            if (cacheImage != null) {
                view.setBackgroundDrawable(cacheImage);
                if (loaderImageListener != null) {
                    loaderImageListener.LoaderImageFinish(cacheImage);
                }
            } else {
                view.setBackgroundResource(tmpImgId);
                if (loaderImageListener != null) {
                    LogUtils.i("loadImageBackground-11111111111111111");
                    loaderImageListener.LoaderImageFinish(null);
                }
            }
        } else {
            view.setBackgroundResource(tmpImgId);
            if (loaderImageListener != null) {
                LogUtils.i("loadImageBackground-2222222222222");
                loaderImageListener.LoaderImageFinish(null);
            }
        }
    }

    /**
     * Same flow as loadImageBackground, but the image goes into the ImageView content and its
     * background is cleared each time an image or placeholder is applied.
     */
    public void loadImageSrc(String url, final ImageView view, final int tmpImgId, boolean isVerifyMD5) {
        if (url != null && !url.equals("")) {
            Drawable cacheImage = asyncImageLoader.loadDrawable(url, isVerifyMD5, new AsyncImageLoader.ImageCallBack() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    if (imageDrawable != null && view != null) {
                        view.setImageDrawable(imageDrawable);
                        // Clearing the background keeps an earlier background image from showing
                        // behind the new content.
                        view.setBackgroundDrawable(null);
                        if (loaderImageListener != null) {
                            LogUtils.i("loadImageSrc-11111111111111111");
                            loaderImageListener.LoaderImageFinish(imageDrawable);
                        }
                    }
                }
            });
            if (cacheImage != null) {
                view.setImageDrawable(cacheImage);
                view.setBackgroundDrawable(null);
                if (loaderImageListener != null) {
                    LogUtils.i("loadImageSrc-2222222222222222");
                    loaderImageListener.LoaderImageFinish(cacheImage);
                }
            } else {
                view.setImageResource(tmpImgId);
                view.setBackgroundDrawable(null);
                if (loaderImageListener != null) {
                    LogUtils.i("loadImageSrc-333333333333");
                    loaderImageListener.LoaderImageFinish(null);
                }
            }
        } else {
            view.setImageResource(tmpImgId);
            view.setBackgroundDrawable(null);
            if (loaderImageListener != null) {
                LogUtils.i("loadImageSrc-444444444444444");
                loaderImageListener.LoaderImageFinish(null);
            }
        }
    }

    /**
     * Bitmap variant: identical to the resource-id overload, except that the placeholder is the
     * given bitmap, which setImageBitmap receives as passed, null included.
     */
    public void loadImageSrc(String url, final ImageView view, Bitmap bmp, boolean isVerifyMD5) {
        if (url != null && !url.equals("")) {
            Drawable cacheImage = asyncImageLoader.loadDrawable(url, isVerifyMD5, new AsyncImageLoader.ImageCallBack() {
                @Override
                public void imageLoaded(Drawable imageDrawable) {
                    if (imageDrawable != null && view != null) {
                        view.setImageDrawable(imageDrawable);
                        view.setBackgroundDrawable(null);
                        if (loaderImageListener != null) {
                            LogUtils.i("loadImageSrc-11111111111111111");
                            loaderImageListener.LoaderImageFinish(imageDrawable);
                        }
                    }
                }
            });
            if (cacheImage != null) {
                view.setImageDrawable(cacheImage);
                view.setBackgroundDrawable(null);
                if (loaderImageListener != null) {
                    LogUtils.i("loadImageSrc-2222222222222222");
                    loaderImageListener.LoaderImageFinish(cacheImage);
                }
            } else {
                view.setImageBitmap(bmp);
                view.setBackgroundDrawable(null);
                if (loaderImageListener != null) {
                    LogUtils.i("loadImageSrc-333333333333");
                    loaderImageListener.LoaderImageFinish(null);
                }
            }
        } else {
            view.setImageBitmap(bmp);
            view.setBackgroundDrawable(null);
            if (loaderImageListener != null) {
                LogUtils.i("loadImageSrc-444444444444444");
                loaderImageListener.LoaderImageFinish(null);
            }
        }
    }

}
