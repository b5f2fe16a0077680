/*
 * Loads and saves bitmaps: fetching one from a URL, decoding a Base64 data-URI string, and writing
 * a bitmap as a JPEG into a public Pictures subfolder before asking the media scanner to index it.
 * saveBase64ImageToGallery chains the decoder into the saver and skips saving when decoding gives
 * null.
 */
package com.obnenia.autofm.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    // 根据图片URL下载图片
    public static Bitmap downloadImage(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image, so callers get null for
            // both failures and bad data.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 将 Base64 字符串转换为 Bitmap
    public static Bitmap stringToBitmap(String base64Image) {
        try {

            // Expects a "prefix,payload" form such as "data:image/png;base64,AAAA", keeping
            // "AAAA"; a string with no comma throws inside the try and returns null.
            String cleanBase64Image = base64Image.split(",")[1];

            byte[] decodedBytes = Base64.decode(cleanBase64Image, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 将 Base64 图片转换为 Bitmap 并保存到相册
    public static void saveBase64ImageToGallery(Context context, String base64Image) {
        Bitmap bitmap = stringToBitmap(base64Image);
        if (bitmap != null) {
            saveImageToGallery(context, bitmap);
        }
    }

    // 保存 Bitmap 到相册
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        // 将图片保存到相册
        FileOutputStream fos = null;
        File imageFile = null;
        try {
            // 指定保存的路径和文件名
            File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "auto");
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
            // A millisecond timestamp keeps names apart; the bitmap is written as JPEG at quality
            // 90.
            String imageFileName = "image_" + System.currentTimeMillis() + ".jpg";
            imageFile = new File(picturesDir, imageFileName);
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // 通知系统相册更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}
