// Stand-in for the Facebook SDK's ShareDialog (not served by any registry here): shows link or
// photo content by starting an activity intent that carries it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * show starts, for result with request code 0xface + 1 (64207), an intent with action
 * "com.facebook.share" and the extras "mode" (the Mode's name, AUTOMATIC for show(content)),
 * for a ShareLinkContent "link" (also Intent.EXTRA_TEXT) and "quote", and for a
 * SharePhotoContent "photos" (an ArrayList of the photos' Bitmaps). Other content is not shown.
 */
public final class ShareDialog extends FacebookDialogBase<Object> {
    private static final String TAG = "Facebook";

    public enum Mode {
        AUTOMATIC,
        NATIVE
    }

    public ShareDialog(Activity activity) {
        super(activity);
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    @Override
    public void show(Object content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(Object content, Mode mode) {
        if (content == null || !canShow(content.getClass())) {
            Log.w(TAG, "ShareDialog cannot show " + content);
            return;
        }
        Intent intent = new Intent("com.facebook.share");
        intent.putExtra("mode", mode.name());
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            String url = link.getContentUrl() == null ? null : link.getContentUrl().toString();
            intent.putExtra("link", url);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra("quote", link.getQuote());
            Log.i(TAG, "ShareDialog show link=" + url + " quote=" + link.getQuote() + " mode=" + mode);
        } else {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra("photos", bitmaps);
            Log.i(TAG, "ShareDialog show photos=" + bitmaps.size() + " mode=" + mode);
        }
        getActivity().startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
