/*
 * Loads drawables from a file path or a raw resource, decoding them as if drawn for extra-high
 * density so the bitmap is scaled to the screen's density. Each getNorm falls back to the
 * platform's plain loading on any Throwable and closes its stream in finally.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

public class NormalizedDrawable {
    Context mContext;
    public NormalizedDrawable(Context context) {
        mContext=context;
    }
    public Drawable getNorm(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inDensity 320 and the app's Resources, a 100 px wide image becomes 150 px on a 480
        // dpi screen and 50 px on a 160 dpi screen.
        options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        InputStream inputStream = null;
        Drawable	drawable;
        try {
            // A missing or unreadable file throws here and goes to the createFromPath fallback,
            // which decodes without this density option.
            inputStream = new FileInputStream(imagePath);
            drawable=Drawable.createFromResourceStream(mContext.getResources(), null, inputStream, imagePath, options);
        }
        catch (Throwable th)
        {
            Log.e("logatag","NormalizedDrawable => getNorm error1: "+th.getMessage());
            drawable=Drawable.createFromPath(imagePath);
        }
        finally
        {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (Throwable th) {
                    Log.e("logatag", "NormalizedDrawable => getNorm error2: " + th.getMessage());
                }
            }
        }
        return drawable;
    }
    public Drawable getNorm(int imageResourceId,String imageName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        InputStream inputStream = null;
        Drawable	drawable;
        try {
            // An unknown id throws Resources.NotFoundException here, and the getDrawable fallback
            // then throws again for the same id.
            inputStream =mContext.getResources().openRawResource(imageResourceId);
            drawable=Drawable.createFromResourceStream(mContext.getResources(), null, inputStream, imageName, options);
        }
        catch (Throwable th)
        {
            Log.e("logatag","NormalizedDrawable => getNorm error11: "+th.getMessage());
            drawable=mContext.getResources().getDrawable(imageResourceId);
        }
        finally
        {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (Throwable th) {
                    Log.e("logatag","NormalizedDrawable => getNorm error22: "+th.getMessage());
                }
            }
        }
        return drawable;
    }
}
