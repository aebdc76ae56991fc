/*
 * Keeps images fetched from URLs in a local cache directory, naming each file by the MD5 of its
 * URL plus a suffix. ImageManager must run first, since both getImagePath overloads build files
 * under the static cacheDir it sets. The two-argument overload downloads on a miss and hands the
 * result to native code, while the one-argument overload only checks for the file.
 */
package com.fensaria.utility;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheFile {
    // 设置Images 快取路徑
    private static File cacheDir;
    private static final String LogTag = "CacheFile";


    public static void getImagePath(String imagePath,String id) throws Exception{
        LogMgr.LogDebug(LogTag,"ImgURL=>"+imagePath);
        // imagePath是图片的下载地址
        String imageName = MD5.getMD5(imagePath) + ".jpg.igs"; // 这里是图片名称，url通过MD5转码
        LogMgr.LogDebug(LogTag,"ImgName=>"+imageName);
        File file = new File(cacheDir, imageName);

        String path = "";
        if (file.exists()) { // 判斷sdcard上的圖片是否存在
            /** 直接返回檔案路径 */
            LogMgr.LogDebug(LogTag,"getAbsolutePath=>"+file.getAbsolutePath());
            path = file.getAbsolutePath();

        } else { // 若不存在,下载图片。
            URL imgurl = null;
            imgurl = new URL(imagePath);
            HttpURLConnection conn = (HttpURLConnection) imgurl
                    .openConnection(); // 获取连接
            conn.setConnectTimeout(5 * 1000);// 设置超时时间为5秒
            conn.setRequestMethod("GET");// 设置请求方式为GET
            conn.setDoInput(true);
            // Only a 200 response is saved; any other code leaves path empty, and the native
            // callback below still fires with "" for this id.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // a broken transfer leaves no partial file for the next call to take as cached
                    file.delete();
                    throw e;
                } finally {
                    is.close();
                    fos.close();
                    conn.disconnect();
                }

                LogMgr.LogDebug(LogTag,"getAbsolutePath=>"+file.getAbsolutePath());
                path = file.getAbsolutePath(); // 返回檔案路徑
            }

        }
        // Reached on a cache hit, a finished download or a non-200 reply; an exception thrown
        // above skips this callback.
        nativeCallGetImageLocation(path,id);
    }

    /**
     * Returns the cache path with a one-character existence flag in front, e.g. "1" followed by
     * the absolute path when the file is present.
     */
    public static String getImagePath(String imagePath)throws Exception{
        String imageName = MD5.getMD5(imagePath);
        // Only URLs containing "facebook" get the .jpg.igs suffix that the downloading overload
        // always writes; other URLs map to .png.igs.
        if(imagePath.indexOf("facebook")!= -1){
            imageName = imageName+".jpg.igs";
        }else{
            imageName = imageName+".png.igs";
        }
        File file = new File(cacheDir, imageName);
        boolean isFileExist = file.exists();
        // 前綴 1 表示檔案存在，0 表示不存在
        return (isFileExist ? 1 : 0)+file.getAbsolutePath();
    }

    public static void ImageManager(Context context) {

        // 如果SD卡存在
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // 获取SD卡根目录
            File sdDir = android.os.Environment.getExternalStorageDirectory();
            // Below Android Q the cache sits under the external storage root; from Q on it goes
            // under the app's internal files directory even with a card mounted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                cacheDir = new File(sdDir, "data/IgsGames");
            } else {
                String SDpath = context.getFilesDir().getAbsolutePath();
                cacheDir = new File((SDpath+ File.separator), "data/IgsGames");
            }
        }else{
            cacheDir = context.getCacheDir();
        }

        // mkdirs also creates missing parents such as data/ along the path.
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
    }

    public static native void nativeCallGetImageLocation(String filePath, String Id);
}
