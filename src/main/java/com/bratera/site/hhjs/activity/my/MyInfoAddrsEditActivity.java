/*
 * Edits one shipping address, or creates one when no address is passed in, and saves or deletes it
 * through CommandManagerMy on background tasks. onCreate takes the serializable "addr" extra,
 * records whether it was the default, then builds and fills the form. Tapping the area row starts
 * the province, city and county picker screens in pickMode 1, and onResume copies the finished
 * pick from the static fields of AddrInfoHelper into the same AddrEntity. Saving validates the
 * form and writes the fields into that entity. On a zero result code it updates the locally stored
 * default-address text and then closes.
 */
package com.bratera.site.hhjs.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.my.process.AddrInfoHelper;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.hhjs.utils.dialog.DialogFactory;
import com.bratera.site.hhjs.utils.dialog.IosDialog;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.util.DialogUtils;

/**
 * @Description 个人资料收货地址编辑
 */
public class MyInfoAddrsEditActivity extends BaseActivity implements View.OnClickListener {

    private EditText consigneeEdit, mobileEdit, addressEdit;
    private TextView areaText, deleteText;
    private CheckBox defaultCheck;

    /**
     * Whether the address was the default when the screen opened; after a save or delete it
     * decides whether the stored default-address text must be cleared.
     */
    private boolean wasDefault = false;
    /**
     * The one entity edited here: the form fields, the default flag and the picked area are all
     * written into it, and it is passed as is to the save call.
     */
    private AddrEntity addr;
    private String title = "";

    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText(title);
        findViewById(R.id.llBack).setOnClickListener(this);
        TextView save = (TextView) findViewById(R.id.tvSave);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);

        findViewById(R.id.llErea).setOnClickListener(this);

        consigneeEdit = (EditText) findViewById(R.id.txtConsignee);
        mobileEdit = (EditText) findViewById(R.id.txtMobile);
        addressEdit = (EditText) findViewById(R.id.txtAddr);
        areaText = (TextView) findViewById(R.id.tvArea);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        deleteText.setOnClickListener(this);
        defaultCheck = (CheckBox) findViewById(R.id.cbSelect);
    }

    private void fillViews() {
        consigneeEdit.setText(addr.getConsignee());
        mobileEdit.setText(addr.getMobile());
        addressEdit.setText(addr.getAddress());
        // Only the exact string "1" counts as default; any other value, including null, leaves the
        // box unchecked.
        if ("1".equals(addr.getIs_default())) {
            defaultCheck.setChecked(true);
        }
        // A new address has no id yet, so there is nothing on the server to delete and the delete
        // option is hidden.
        if (addr.getAddress_id() == null || addr.getAddress_id().isEmpty()) {
            deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * The delete request runs only after the left button is tapped. On success it clears the
     * stored default text if this address was the default, and closes the screen.
     */
    private void confirmDelete() {
        IosDialog mIosDialog = DialogFactory.createIosDialog(this);
        mIosDialog.showDialog("删除提示", "是否删除该收货地址", "确定", "取消");
        mIosDialog.setLeftListener(new IosDialog.OnLeftClickListener() {
            @Override
            public void onClickDialog(View v) {
                // The request runs off the main thread; onPreExecute shows the progress dialog
                // first, and onPostExecute dismisses it and shows the server message whatever the
                // outcome.
                new AsyncTask<String, Void, ExecuteResult<?>>() {
                    @Override
                    protected ExecuteResult<?> doInBackground(String... params) {
                        return CommandManagerMy.deleteAddr(addr.getAddress_id());
                    }

                    @Override
                    protected void onPostExecute(ExecuteResult<?> result) {
                        super.onPostExecute(result);
                        DialogUtils.dismissProgress();
                        DialogUtils.showToast(MyInfoAddrsEditActivity.this, result.getMsg());
                        // A non-zero code keeps the screen open so the user can try again.
                        if (result.getCode() == 0) {
                            if (wasDefault) {
                                AddrInfoHelper.saveDefaultAddr(MyInfoAddrsEditActivity.this, "");
                            }
                            finish();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        DialogUtils.showProgressWithMessage(MyInfoAddrsEditActivity.this, "正在删除收货地址");
                    }
                }.execute();
            }
        });
    }

    private void saveAddr() {
        final String consignee = consigneeEdit.getText().toString();
        if (consignee.isEmpty()) {
            DialogUtils.showToast(this, "请输入收货人姓名");
            return;
        }
        final String mobile = mobileEdit.getText().toString();
        // Only the length is checked: an 11-character entry passes and a 10-character one is
        // rejected, and this method does not check that the characters are digits.
        if (DialogUtils.isEmpty(mobile) || mobile.length() != 11) {
            DialogUtils.showToast(this, "请输入正确的收货人号码");
            return;
        }
        String address = addressEdit.getText().toString();
        if (address.isEmpty()) {
            DialogUtils.showToast(this, "请输入收货人详细地址");
            return;
        }
        // The entity is changed only after all three checks pass, so a rejected form leaves addr
        // as it was.
        addr.setConsignee(consignee);
        addr.setMobile(mobile);
        addr.setAddress(address);
        // The checkbox state replaces the stored flag on every save, so unchecking a default
        // address sends "0".
        if (defaultCheck.isChecked()) {
            addr.setIs_default("1");
        } else {
            addr.setIs_default("0");
        }
        new AsyncTask<String, Void, ExecuteResult<?>>() {
            @Override
            protected ExecuteResult<?> doInBackground(String... params) {
                return CommandManagerMy.saveAddr(addr);
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> result) {
                super.onPostExecute(result);
                DialogUtils.dismissProgress();
                DialogUtils.showToast(MyInfoAddrsEditActivity.this, result.getMsg());
                if (result.getCode() == 0) {
                    // A saved default stores its full address text; an address that was the
                    // default and is now unchecked clears that text; one that was never the
                    // default leaves it alone.
                    if ("1".equals(addr.getIs_default())) {
                        AddrInfoHelper.saveDefaultAddr(MyInfoAddrsEditActivity.this, AddrInfoHelper.getFullAddress(addr));
                    } else {
                        if (wasDefault && "0".equals(addr.getIs_default())) {
                            AddrInfoHelper.saveDefaultAddr(MyInfoAddrsEditActivity.this, "");
                        }
                    }
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MyInfoAddrsEditActivity.this, "正在保存数据");
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvSave:
                saveAddr();
                break;
            case R.id.llErea:
                // pickMode 1 makes the city and county screens hand the pick back to this screen
                // instead of uploading a profile area.
                DialogUtils.openActivity(this, MyInfoAreaProvinceActivity.class);
                AddrInfoHelper.pickMode = 1;
                break;
            case R.id.tvDelete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_addrs_edit);
        // The address to edit arrives as a serializable extra; without it a blank entity is
        // created and the screen works in add mode.
        if (getIntent().getSerializableExtra("addr") != null) {
            addr = (AddrEntity) getIntent().getSerializableExtra("addr");
            if ("1".equals(addr.getIs_default())) {
                wasDefault = true;
            }
            title = "编辑地址";
        } else {
            addr = new AddrEntity();
            title = "新增地址";
        }
        // initViews must run first, because fillViews writes into the views it looks up.
        initViews();
        fillViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first show. The pick is applied only in mode 1 and only after a
        // picker chain set areaPicked by finishing. The province screen fills
        // pickedProvinceId/pickedProvinceName, the city screen pickedCityId/pickedCityName, and the
        // county screen pickedDistrictId/pickedDistrictName.
        if (AddrInfoHelper.pickMode == 1 && AddrInfoHelper.areaPicked) {
            addr.setProvince_id(AddrInfoHelper.pickedProvinceId);
            addr.setProvince_name(AddrInfoHelper.pickedProvinceName);
            addr.setCity_id(AddrInfoHelper.pickedCityId);
            addr.setCity_name(AddrInfoHelper.pickedCityName);
            addr.setDistrict_id(AddrInfoHelper.pickedDistrictId);
            addr.setDistrict_name(AddrInfoHelper.pickedDistrictName);
            AddrInfoHelper.pickMode = 0;
        }
        // This runs on every resume, so the area row also shows the stored area of an address
        // being edited; empty text leaves the row as the layout set it.
        String address = AddrInfoHelper.getFullAddressSafe(addr);
        if (!DialogUtils.isEmpty(address)) {
            areaText.setText(address);
        }
    }

}
