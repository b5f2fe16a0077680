package com.obnenia.autofm.tools.saveimg;

import android.graphics.Bitmap;

import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps downloaded pictures (notification covers) in the app's cache, one file per url.
 */
public class DownloadUtil {

    private static File getImgFile(String url) {
        File dir = new File(MainApplication.getmContext().getCacheDir(), "img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is url.hashCode() in hex, so two urls with equal hashes share one file.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }

    /**
     * Path of the cached picture for url, or null when it has not been downloaded yet.
     */
    public static String getLocalImgPath(String url) {
        if (BaseTool.isEmpty(url)) {
            return null;
        }
        File file = getImgFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Downloads url in the background into the cache; getLocalImgPath finds it afterwards.
     */
    public static void reLoadImage(final String url) {
        if (BaseTool.isEmpty(url)) {
            return;
        }
        MainApplication.getDiscSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A failed download leaves no file, so a later call tries again.
                Bitmap bitmap = ImageUtils.downloadImage(url);
                if (bitmap == null) {
                    return;
                }
                File file = getImgFile(url);
                // written under another name first, so a half-written file is never found
                File tmp = new File(file.getPath() + ".tmp");
                try (FileOutputStream fos = new FileOutputStream(tmp)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // If the rename fails, getLocalImgPath keeps returning null for this url.
                tmp.renameTo(file);
            }
        });
    }
}
