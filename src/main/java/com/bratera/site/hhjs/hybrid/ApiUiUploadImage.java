/*
 * Lets the page pick images from the album or take a photo, uploads them and replies with their
 * URLs as JSON. The handler stores the request settings (maxnums, type) and the calling WebViewUi
 * in fields, registers a result listener on that screen and then shows an action sheet. The sheet
 * starts either AlbumActivity or the camera with a request code. When the result comes back OK,
 * the listener runs the upload in an AsyncTask and answers the callback with the string
 * uploadImage builds. A cancelled pick or unparsable data produces no reply.
 */
package com.bratera.site.hhjs.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.clock.album.ui.activity.AlbumActivity;
import com.bratera.site.hhjs.utils.ImageUploadUtils;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import szu.bdi.hybrid.core.HybridApi;
import szu.bdi.hybrid.core.HybridCallback;
import szu.bdi.hybrid.core.HybridHandler;
import szu.bdi.hybrid.core.HybridTools;

import zhangphil.iosdialog.widget.ActionSheetDialog;

public class ApiUiUploadImage extends HybridApi {

    /**
     * Request codes passed to startActivityForResult and matched again in uploadImage to decide
     * where the files come from.
     */
    private final int START_ALBUM_REQUESTCODE = 1;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    /**
     * max, type and webViewUi are instance state, overwritten on each call and read later by the
     * sheet listeners and the upload, so a second call before the first finishes replaces them.
     */
    private int max = 3;
    private String type= "";
    WebViewUi webViewUi = null;

    /**
     * Must run after webViewUi is set, since the sheet and both activity launches use it as their
     * context.
     */
    private void showImageSelete(){
        new ActionSheetDialog(webViewUi).builder().setCancelable(true).setCanceledOnTouchOutside(true).
                addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Green,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(webViewUi,AlbumActivity.class);
                                // Passes the selection limit as the extra "max"; it is 3 unless
                                // the page sent maxnums.
                                intent.putExtra("max", max);
                                webViewUi.startActivityForResult(intent, START_ALBUM_REQUESTCODE);
                            }
                        }).
                addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                //调用系统相机
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //下面这句指定调用相机拍照后的照片存储的路径
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "clip_temp.bmp")));
                                // The camera writes to clip_temp.bmp in the external storage root,
                                // and uploadImage reads the same path for CAMERA_WITH_DATA.
                                webViewUi.startActivityForResult(intent, CAMERA_WITH_DATA);

                            }
                        }).show();
    }

    @Override
    public HybridHandler getHandler() {
        return new HybridHandler() {
            @Override
            public void handler(String data, HybridCallback callback) {
                Context caller = getCallerUi();
                Log.v("ApiUiAlert", data);

                JSONObject data_o = HybridTools.parseJson(data);
                if(data_o != null){
                    // optInt falls back to 3 and optString to "" when the keys are missing.
                    max = data_o.optInt("maxnums", 3);
                    type = data_o.optString("type", "");
                    // The cast requires the caller to be a WebViewUi.
                    webViewUi = (WebViewUi)caller;

                    // The listener is registered before the sheet is shown, so the picker's result
                    // finds it.
                    webViewUi.setWebOnResult(new WebViewUi.WebOnResult() {
                        @Override
                        public void onWebActivityResult(int requestCode, int resultCode, Intent data) {
                            // Results other than RESULT_OK, such as a cancel, end here with no
                            // callback.
                            if(resultCode == Activity.RESULT_OK){
                                List<File> mSelectedImageList;
                                // The result can arrive with no Intent, e.g. from a camera given
                                // EXTRA_OUTPUT; the camera branch of uploadImage reads the fixed
                                // file instead of the list.
                                if(data == null){
                                    mSelectedImageList = null;
                                }
                                else{
                                    // The album's files are read back as a List<File> from the
                                    // "selectImage" extra.
                                    mSelectedImageList = (List<File>)data.getSerializableExtra("selectImage");
                                }

                                new AsyncTask<String, String, String>() {
                                    Dialog dialog = null;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // onPreExecute and onPostExecute run on the UI thread, so
                                        // the loading dialog is created and dismissed there while
                                        // the network upload runs in doInBackground.
                                        dialog = DialogFactory.createLoadingDialog((Activity)caller);
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    }

                                    @Override
                                    protected String doInBackground(String... params) {
                                        return uploadImage(requestCode, mSelectedImageList);
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        super.onPostExecute(s);

                                        if(dialog != null){
                                            dialog.dismiss();
                                        }

                                        // The callback always receives the JSON from uploadImage,
                                        // even when no upload succeeded, e.g. {"url":[]}.
                                        callback.onCallBack(s);
                                    }
                                }.execute();
                            }

                        }
                    });

                    showImageSelete();
                }
            }

            // Builds {"url":[...]} by string concatenation, adding each non-empty URL in quotes.
            // For album uploads returning "a", "" and "b" the result is {"url":["a","b"]}: the
            // empty URL is skipped, and a comma is added only when the string no longer ends with
            // "[". An unknown request code leaves {"url":[]}.
            private String uploadImage(int requestCode, List<File> mSelectedImageList){
                String res_url = "{\"url\":[";

                switch (requestCode){
                    case START_ALBUM_REQUESTCODE: {
                        for(int i = 0; i < mSelectedImageList.size(); i ++){
                            String url = ImageUploadUtils.uploadFile(mSelectedImageList.get(i), type);
                            if(!url.isEmpty()){
                                if(!res_url.endsWith("[")){
                                    res_url += ",";
                                }
                                res_url += "\"";
                                res_url += url;
                                res_url += "\"";
                            }
                        }

                        break;
                    }
                    case CAMERA_WITH_DATA: {
                        // This is the same file the camera intent was told to write to.
                        String url = ImageUploadUtils.uploadImagePath(Environment.getExternalStorageDirectory() + "/clip_temp.bmp", type);
                        if(!url.isEmpty()){
                            res_url += "\"";
                            res_url += url;
                            res_url += "\"";
                        }

                        break;
                    }
                }

                res_url += "]}";

                return res_url;
            }
        };
    }
}
