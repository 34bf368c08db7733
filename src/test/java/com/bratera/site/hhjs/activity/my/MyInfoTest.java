/*
 * Exercises the profile screen and the screens it opens (nickname, WeChat QR, area, referrer)
 * under Robolectric, checking what each shows and what reaches the fake backend and shared
 * preferences. The image tests fire a gallery or camera intent, answer it through the shadow
 * activity, then call cropAndSave, which follows the crop activity the caller started, checks the
 * shown and uploaded sizes and returns the upload URL. The Gallery provider must be registered
 * under the "gallery" authority, with its path set, before the picked content URI is delivered,
 * since that provider answers queries on the URI.
 */
package com.bratera.site.hhjs.activity.my;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.hhjs.activity.my.icon.ClipImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Profile, nickname, WeChat QR code, profile area and referrer screens. */
public class MyInfoTest extends MyTestBase {

    @Test
    public void profileShowsStoredFieldsAndSavesSexAndBirthday() {
        login(MOBILE, PWD);
        loadProfile();
        MyInfoActivity info = start(MyInfoActivity.class, new Intent()).get();
        // The profile texts are joined with spaces so one assertion covers uid, nickname, mobile,
        // sex, birthday and area.
        assertEquals("10001 张三 13800000001 男 1990-01-15 广东省广州市", text(info, R.id.tvUid) + " "
                + text(info, R.id.tvNickName) + " " + text(info, R.id.tvMobile) + " " + text(info, R.id.tvSex)
                + " " + text(info, R.id.tvBirthday) + " " + text(info, R.id.tvErea));
        waitForImage(info.findViewById(R.id.ivUserLogo), 160);

        // Picking the second sex option saves sex as 2 in both the backend and prefs.
        click(info, R.id.llSex);
        clickInDialog("女");
        TestSupport.waitUntil(() -> "女".equals(text(info, R.id.tvSex)), 10000);
        assertEquals(2, backend.user(MOBILE).sex);
        assertEquals(2, prefs().getInt("sex", 0));

        click(info, R.id.llBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so updateDate(1995, 2, 7) is March; the stored text
        // is 1995-3-7, without zero padding.
        picker.getDatePicker().updateDate(1995, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "1995-3-7".equals(text(info, R.id.tvBirthday)), 10000);
        assertEquals("1995-3-7", backend.user(MOBILE).birthday);
        assertEquals("1995-3-7", prefs().getString("birthday", ""));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAsLogoAndShown() throws Exception {
        login(MOBILE, PWD);
        ActivityController<MyInfoActivity> screen = start(MyInfoActivity.class, new Intent());
        MyInfoActivity info = screen.get();
        click(info, R.id.ivUserLogo);
        clickInDialog("从相册选择");
        // The chooser must fire ACTION_PICK; its result carries a content URI under the gallery
        // authority registered just before.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        writePng(photo, 800, 600);
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));

        // The 800x600 photo appears in the crop screen as a 600x600 square (the shorter side) and
        // is uploaded at 640x640.
        String url = cropAndSave(info, 600, 640);
        assertEquals(url, prefs().getString("logo", ""));
        // Prefs keep the full URL, while the backend keeps a path that, put after its base URL,
        // gives the same URL.
        assertEquals(url, backend.getBaseUrl() + backend.user(MOBILE).logo);
        screen.pause().resume();
        waitForImage(info.findViewById(R.id.ivUserLogo), 640);
    }

    @Test
    public void wechatQrFromTheCameraIsCroppedUploadedAsWxqrAndShown() throws Exception {
        login("13800000002", "654321");
        ActivityController<MyInfoWxCodeActivity> screen = start(MyInfoWxCodeActivity.class, new Intent());
        MyInfoWxCodeActivity wx = screen.get();
        ImageView code = wx.findViewById(R.id.ivWxCode);
        // This account has no QR yet, so the image view starts with no drawable.
        assertNull(code.getDrawable());
        click(wx, R.id.ivWxCode);
        clickInDialog("拍照");
        Intent camera = shadowOf(wx).getNextStartedActivity();
        // The file named by the camera intent's EXTRA_OUTPUT URI gets a 300x500 PNG, and RESULT_OK
        // comes back with no data intent.
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
        shadowOf(wx).receiveResult(camera, Activity.RESULT_OK, null);

        // The 300x500 image crops to a 300 square and uploads at 300, unlike the avatar's 640.
        String url = cropAndSave(wx, 300, 300);
        assertEquals(url, prefs().getString("wxqr", ""));
        assertEquals(url, backend.getBaseUrl() + backend.user("13800000002").wxqr);
        screen.pause().resume();
        // the placeholder cross-fades into the loaded image
        TestSupport.waitUntil(() -> code.getDrawable() instanceof TransitionDrawable, 10000);
    }

    @Test
    public void nicknameIsSavedWithItsCounterAndTheEmptyNameToast() {
        login(MOBILE, PWD);
        loadProfile();
        MyInfoNicknameActivity nick = start(MyInfoNicknameActivity.class, new Intent()).get();
        EditText edit = nick.findViewById(R.id.txtNickname);
        // The counter reads length/8, and a ten-character text shows 8/8, so the count never
        // passes eight.
        assertEquals("2/8", text(nick, R.id.tvNumberLimit));
        edit.setText("");
        // An empty nickname is refused with a toast; only the later save of three characters
        // finishes the screen.
        click(nick, R.id.tvSave);
        assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
        edit.setText("小张三小张三小张三小");
        assertEquals("8/8", text(nick, R.id.tvNumberLimit));
        edit.setText("小张三");
        assertEquals("3/8", text(nick, R.id.tvNumberLimit));
        click(nick, R.id.tvSave);
        TestSupport.waitUntil(nick::isFinishing, 10000);
        assertEquals("小张三", backend.user(MOBILE).nickname);
        assertEquals("小张三", prefs().getString("nickname", ""));
    }

    @Test
    public void profileAreaTakesProvinceThenCityFromTheCopiedAreaDb() throws Exception {
        login(MOBILE, PWD);
        // The area database is set up before the profile screen opens; the province list then
        // waits for five rows, and the chosen province lists three cities.
        freshAreaDb();
        ActivityController<MyInfoActivity> screen = start(MyInfoActivity.class, new Intent());
        click(screen.get(), R.id.llErea);
        MyInfoAreaProvinceActivity province = next(screen.get(), MyInfoAreaProvinceActivity.class).get();
        RecyclerView provinces = province.findViewById(R.id.rvArea);
        TestSupport.waitUntil(() -> provinces.getAdapter().getItemCount() == 5, 10000);
        clickRow(province, "广东省");
        MyInfoAreaCityActivity city = next(province, MyInfoAreaCityActivity.class).get();
        assertEquals(3, ((RecyclerView) city.findViewById(R.id.rvArea)).getAdapter().getItemCount());
        clickRow(city, "深圳市");
        // Picking a city finishes both pickers and saves province and city to the backend; the
        // profile shows them after a pause and resume.
        TestSupport.waitUntil(() -> city.isFinishing() && province.isFinishing(), 10000);
        assertEquals("广东省深圳市", backend.user(MOBILE).province + backend.user(MOBILE).city);
        screen.pause().resume();
        assertEquals("广东省深圳市", text(screen.get(), R.id.tvErea));
    }

    @Test
    public void referrerScreenShowsTheInviterOrTheServerMessage() {
        login("13800000002", "654321");
        MyInfoReferrerActivity referrer = start(MyInfoReferrerActivity.class, new Intent()).get();
        // The second account has an inviter whose uid, mobile, nickname and icon load; the first
        // account has none and gets the server's message as a toast.
        TestSupport.waitUntil(() -> "张三".equals(text(referrer, R.id.tvReferrerNickname)), 10000);
        assertEquals("10001 13800000001", text(referrer, R.id.tvReferrerUid) + " " + text(referrer, R.id.tvReferrerMobile));
        waitForImage(referrer.findViewById(R.id.ivReferrerIcon), 160);

        // Logging in again switches the session to MOBILE before a new referrer screen starts.
        login(MOBILE, PWD);
        start(MyInfoReferrerActivity.class, new Intent());
        waitForToast("暂无推荐人");
    }

    /** Saves in the crop screen the caller started, which shows the centred square; checks the upload. */
    private String cropAndSave(Activity from, int side, int uploaded) throws IOException {
        ClipImageActivity clip = next(from, ClipImageActivity.class).get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) clip.findViewById(R.id.ivClip)).getDrawable()).getBitmap();
        // Sizes are compared as "WxH" strings so a failure shows both dimensions.
        assertEquals(side + "x" + side, shown.getWidth() + "x" + shown.getHeight());
        click(clip, R.id.btnClipSave);
        TestSupport.waitUntil(clip::isFinishing, 10000);
        // The crop screen must finish with RESULT_OK and the upload URL in EXTRA_URL; the bytes
        // the backend kept under that URL are decoded with ImageIO to check the uploaded size.
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String url = shadowOf(clip).getResultIntent().getStringExtra(ClipImageActivity.EXTRA_URL);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(backend.uploadedFile(url)));
        assertEquals(uploaded + "x" + uploaded, image.getWidth() + "x" + image.getHeight());
        return url;
    }

    /** A gallery answers a picked image with its id, its name and then its path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; set before the picked
         * URI is delivered.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever the URI or projection, returns one row: id 1, the file name,
            // and path in the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{1, "photo.png", path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void writePng(File file, int width, int height) throws IOException {
        // Writes a blank RGB PNG of the given size; the crop checks look only at its dimensions.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }
}
