/*
 * Drives the address list, select and edit activities under Robolectric, checking both what the
 * screens show and what the fake backend and shared preferences end up holding. Each test logs in,
 * loads the profile and opens the list through openList, which blocks until the adapter reports
 * the expected row count, so later row lookups find bound view holders. The backend's addresses
 * are read back in stored order, and defaults folds their default flags into one string such as
 * "01", so a moved default is one comparison. The area pickers are opened in order from the edit
 * screen, province, then city, then county, each from the one before.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.TestSupport;
import com.bratera.site.rest.entity.AddrEntity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The address list and edit screens, with the area picker down to the county. */
public class MyAddrsTest extends MyTestBase {

    /**
     * The full texts the list rows show for the first and second stored address of MOBILE: area
     * names joined straight onto the street line, which the backend keeps apart, as the getAddress
     * checks show.
     */
    private static final String HOME = "广东省广州市天河区天河路 100 号";
    private static final String OFFICE = "北京市北京市朝阳区建国路 8 号";

    /**
     * Shared by row() and the waits, so every lookup reads the list opened last; openList
     * reassigns both fields.
     */
    private ActivityController<MyInfoAddrsActivity> list;
    private RecyclerView rows;

    /**
     * The list fills asynchronously, so this waits up to 10 s for exactly count rows, with 0 used
     * for an account without addresses; idle() runs before any row is read.
     */
    private void openList(String mobile, String pwd, int count) {
        login(mobile, pwd);
        loadProfile();
        list = start(MyInfoAddrsActivity.class, new Intent());
        rows = list.get().findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == count, 10000);
        idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not yet laid out, which would
     * throw here, so callers wait and idle first.
     */
    private View row(int position, int id) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Appends each address's default flag in backend order; a null flag appends "null", and two
     * addresses with only the second as default give "01".
     */
    private String defaults(String mobile) {
        StringBuilder flags = new StringBuilder();
        for (AddrEntity addr : backend.addresses(mobile)) {
            flags.append(addr.getIs_default());
        }
        return flags.toString();
    }

    @Test
    public void listShowsAddressesAndMovesTheDefault() {
        // At the start row 0 (HOME) is the default, so its checkbox is checked and its consignee,
        // mobile and address read as asserted.
        openList(MOBILE, PWD, 2);
        assertEquals("张三 " + MOBILE + " " + HOME, ((TextView) row(0, R.id.tvConsignee)).getText() + " "
                + ((TextView) row(0, R.id.tvMobile)).getText() + " " + ((TextView) row(0, R.id.tvAddr)).getText());
        assertEquals(OFFICE, ((TextView) row(1, R.id.tvAddr)).getText().toString());
        assertTrue(((CheckBox) row(0, R.id.cbSelect)).isChecked());

        // Checking row 1 moves the default: the wait ends once default_addr holds OFFICE's full
        // text, then the backend reads "01" and row 0 is unchecked.
        row(1, R.id.cbSelect).performClick();
        TestSupport.waitUntil(() -> OFFICE.equals(prefs().getString("default_addr", "")), 10000);
        assertEquals("01", defaults(MOBILE));
        assertFalse(((CheckBox) row(0, R.id.cbSelect)).isChecked());
        // tapping the default again keeps it
        row(1, R.id.cbSelect).performClick();
        idle();
        assertTrue(((CheckBox) row(1, R.id.cbSelect)).isChecked());
        // The second tap clears nothing: the checkbox stays on and the backend flags stay "01".
        assertEquals("01", defaults(MOBILE));
    }

    @Test
    public void deleteAsksFirstAndClearsTheStoredDefault() {
        openList(MOBILE, PWD, 2);
        // The first delete is cancelled and changes nothing; only the confirmed one removes row 0,
        // the HOME address.
        row(0, R.id.tvDelete).performClick();
        clickInDialog("取消");
        row(0, R.id.tvDelete).performClick();
        clickInDialog("确定");
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 1, 10000);
        assertEquals("建国路 8 号", backend.addresses(MOBILE).get(0).getAddress());
        assertEquals(1, backend.addresses(MOBILE).size());
        // The "x" fallback tells a missing key from a stored empty string: deleting the default
        // address writes "" under default_addr.
        assertEquals("", prefs().getString("default_addr", "x"));
        idle();
        // Deleting the last address leaves zero rows and shows the llNoAddr empty view.
        row(0, R.id.tvDelete).performClick();
        clickInDialog("确定");
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 0, 10000);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.llNoAddr).getVisibility());
    }

    @Test
    public void deleteFromTheEditScreenClosesIt() {
        openList(MOBILE, PWD, 2);
        // The edit screen has its own delete; once confirmed, the screen finishes and the backend
        // keeps one address.
        row(0, R.id.tvEdit).performClick();
        MyInfoAddrsEditActivity edit = next(list.get(), MyInfoAddrsEditActivity.class).get();
        click(edit, R.id.tvDelete);
        clickInDialog("确定");
        TestSupport.waitUntil(edit::isFinishing, 10000);
        assertEquals(1, backend.addresses(MOBILE).size());
    }

    @Test
    public void anAddressWithoutNameOrDefaultFlagIsListedAndPickedOnceAfterARotation() {
        // Blanks the stored OFFICE entry's consignee and default flag before the list loads, so a
        // null name must bind as empty text.
        AddrEntity office = backend.addresses(MOBILE).get(1);
        office.setConsignee(null);
        office.setIs_default(null);
        openList(MOBILE, PWD, 2);
        assertEquals("", ((TextView) row(1, R.id.tvConsignee)).getText().toString());
        List<String> answers = new ArrayList<>();
        // The callback is set statically, so it outlives the recreate below; no answer after
        // recreate shows a rotation alone reports nothing, and one row tap reports exactly once.
        MySelectAddrsActivity.setCallback(answers::add);
        ActivityController<MySelectAddrsActivity> select = start(MySelectAddrsActivity.class, new Intent());
        select.recreate();
        assertTrue(answers.isEmpty());
        clickRow(select.get(), OFFICE);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("建国路 8 号"));
    }

    @Test
    public void addWithTheAreaDownToTheCountyThenEdit() throws Exception {
        // This account has no addresses, so openList waits for 0 rows and the empty view shows.
        openList("13800000003", "abc123", 0);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.llNoAddr).getVisibility());
        click(list.get(), R.id.tvAddAddr);
        ActivityController<MyInfoAddrsEditActivity> screen = next(list.get(), MyInfoAddrsEditActivity.class);
        MyInfoAddrsEditActivity edit = screen.get();
        assertEquals("新增地址", text(edit, R.id.tvViewTitle));
        fill(edit, "王五", "13800000003", "文三路 1 号");
        freshAreaDb();
        click(edit, R.id.llErea);
        // The edit screen is paused while the three pickers stack on top of it and resumed once
        // they close.
        screen.pause();
        MyInfoAreaProvinceActivity province = next(edit, MyInfoAreaProvinceActivity.class).get();
        clickRow(province, "浙江省");
        MyInfoAreaCityActivity city = next(province, MyInfoAreaCityActivity.class).get();
        clickRow(city, "宁波市");
        MyInfoAreaCountyActivity county = next(city, MyInfoAreaCountyActivity.class).get();
        clickRow(county, "鄞州区");
        // One county tap finishes the county, city and province screens together.
        assertTrue(county.isFinishing() && city.isFinishing() && province.isFinishing());
        screen.resume();
        assertEquals("浙江省宁波市鄞州区", text(edit, R.id.tvArea));
        ((CheckBox) edit.findViewById(R.id.cbSelect)).setChecked(true);
        click(edit, R.id.tvSave);
        TestSupport.waitUntil(edit::isFinishing, 10000);
        AddrEntity saved = backend.addresses("13800000003").get(0);
        // The saved province, city and district ids are joined with spaces so one assertion covers
        // all three.
        assertEquals("330000 330200 330212", saved.getProvince_id() + " " + saved.getCity_id() + " " + saved.getDistrict_id());
        // Saving with default checked stores the area names followed by the street line in
        // default_addr.
        assertEquals("浙江省宁波市鄞州区文三路 1 号", prefs().getString("default_addr", ""));

        // After a pause and resume the list shows the new address, and the wait holds until it
        // does.
        list.pause().resume();
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 1, 10000);
        idle();
        row(0, R.id.tvEdit).performClick();
        edit = next(list.get(), MyInfoAddrsEditActivity.class).get();
        assertEquals("编辑地址 浙江省宁波市鄞州区", text(edit, R.id.tvViewTitle) + " " + text(edit, R.id.tvArea));
        ((EditText) edit.findViewById(R.id.txtAddr)).setText("文三路 2 号");
        ((CheckBox) edit.findViewById(R.id.cbSelect)).setChecked(false);
        click(edit, R.id.tvSave);
        TestSupport.waitUntil(edit::isFinishing, 10000);
        assertEquals("文三路 2 号", backend.addresses("13800000003").get(0).getAddress());
        // Saving with default unchecked sets the flag to "0", and default_addr is written as "",
        // as the "x" fallback shows.
        assertEquals("0", defaults("13800000003"));
        assertEquals("", prefs().getString("default_addr", "x"));
    }

    @Test
    public void inputRulesStopTheSaveAndADefaultMovesByTheEditScreen() {
        openList(MOBILE, PWD, 2);
        row(1, R.id.tvEdit).performClick();
        MyInfoAddrsEditActivity edit = next(list.get(), MyInfoAddrsEditActivity.class).get();
        // An empty consignee, then a ten-digit mobile, each stop the save with their own toast,
        // and the backend street line stays unchanged.
        fill(edit, "", MOBILE, "建国路 9 号");
        click(edit, R.id.tvSave);
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        fill(edit, "张三", "1380000000", "建国路 9 号");
        click(edit, R.id.tvSave);
        assertEquals("请输入正确的收货人号码", ShadowToast.getTextOfLatestToast());
        assertEquals("建国路 8 号", backend.addresses(MOBILE).get(1).getAddress());

        // With valid fields and default checked, saving row 1 moves the default there: the flags
        // become "01" and default_addr holds OFFICE's area with the new street line.
        fill(edit, "张三", MOBILE, "建国路 9 号");
        ((CheckBox) edit.findViewById(R.id.cbSelect)).setChecked(true);
        click(edit, R.id.tvSave);
        TestSupport.waitUntil(edit::isFinishing, 10000);
        assertEquals("01", defaults(MOBILE));
        assertEquals("北京市北京市朝阳区建国路 9 号", prefs().getString("default_addr", ""));
    }

    /**
     * Sets all three fields, so each call overwrites whatever an earlier fill left.
     */
    private static void fill(MyInfoAddrsEditActivity edit, String consignee, String mobile, String address) {
        ((EditText) edit.findViewById(R.id.txtConsignee)).setText(consignee);
        ((EditText) edit.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) edit.findViewById(R.id.txtAddr)).setText(address);
    }
}
