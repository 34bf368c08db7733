package com.bratera.site.hhjs.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    /**
     * Evaluated once, when the class loads, from the external storage path at that moment.
     */
    public static final String dbDirectory = getSdcardPath() + "/APP_OY_DB/";

    /**
     * 从 assets 目录中复制 area.db 到数据库目录
     */

    public static int copyAreaDb(Context context){
        // Copies into the app's database directory and overwrites any existing area.db there.
        File f = context.getDatabasePath("area.db");
        String filePath  = f.toString();
        return copyAssets(context, "area.db",filePath);

    }
    /**
     * 从 assets 中复制文件或整个文件夹到目标路径
     * @param filepath assets 中的路径
     * @param attachdir 目标路径
     * @return 0 成功, -1 失败
     */
    public static int copyAssets(Context context, String filepath,String attachdir) {
        int ret = 0;
        try {
            String[] fileList = context.getAssets().list(filepath);
            // AssetManager.list returns an empty array for a plain file, so an empty listing is
            // copied as a file. A path that does not exist fails at open and yields -1.
            if (fileList.length <= 0) {
                // Both streams are closed on every path; an error still goes to the catch below.
                try (InputStream in = context.getResources().getAssets().open(filepath);
                     FileOutputStream out = new FileOutputStream(new File(attachdir))) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                }
                ret = 0;
                return ret;
            } else {

                File file = new File(attachdir);
                file.mkdirs();
            }
            for (String fileName : fileList) {
                 // Errors inside subfolders are caught there; a failed child makes this level -1 too.
                 if (copyAssets(context, filepath + "/" + fileName,attachdir+"/"+fileName) != 0)
                     ret = -1;
            }
        } catch (Exception e) {
            ret = -1;
            // Any exception, including a missing asset, gives -1.
            System.out.println("错误："+e.getMessage());
        }
        return ret;
    }

    public static String getSdcardPath(){
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getPathFromUri( Context context,Uri uri){
        String filePath = null;

        try {
            // A null scheme throws here; the catch turns it into a null result.
            if (uri.getScheme().equals("file")) {
				 /* 根据本地文件路径uri获得绝对路径 */
                filePath = uri.getPath();

            } else { //convert uri,根据uri获得媒体文件绝对路径

                // With a null projection all columns are returned, and the media DATA column is
                // read as the path. An empty cursor gives a null result.
                Cursor my_cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (my_cursor.moveToFirst())
                    filePath = my_cursor.getString(my_cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (my_cursor!=null)
                    my_cursor.close();
            }
        }catch (Exception e){

            filePath = null;
        }
        return filePath;
    }


}
