/*
 * Edits the user's nickname. The field is prefilled from the "nickname" entry in UserPrefs, a
 * counter shows its length against 8 as the user types, and Save sends the value with
 * saveUsersInfo on a background task. On a zero result code the new nickname is written to
 * UserPrefs and the screen closes; otherwise it stays open after showing the server message.
 */
package com.bratera.site.hhjs.activity.my;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.rest.command.CommandManagerMy;
import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;

/**
 * @Description 个人资料中的昵称
 */
public class MyInfoNicknameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText nicknameEdit;
    private TextView numberLimitText;

    private void initViews() {
        ((TextView) findViewById(R.id.tvViewTitle)).setText("昵称");
        findViewById(R.id.llBack).setOnClickListener(this);
        TextView save = (TextView) findViewById(R.id.tvSave);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        numberLimitText = (TextView) findViewById(R.id.tvNumberLimit);
        nicknameEdit = (EditText) findViewById(R.id.txtNickname);
        // The listener is added before setText so the prefilled value already updates the counter:
        // a stored nickname of 3 characters shows "3/8" at once. numberLimitText must be found
        // before this point.
        nicknameEdit.addTextChangedListener(this);
        SharedPreferences sp = UserPrefs.getPreferences(this);
        nicknameEdit.setText(sp.getString("nickname", ""));
    }

    private void saveNickname() {
        final String nickname = nicknameEdit.getText().toString();
        // Only an empty string is rejected; a value made of spaces passes.
        if (nickname.isEmpty()) {
            DialogUtils.showToast(this, "请输入用户昵称");
            return;
        }
        new AsyncTask<String, Void, ExecuteResult<?>>() {

            @Override
            protected ExecuteResult<?> doInBackground(String... strings) {
                return CommandManagerMy.saveUsersInfo(new String[]{"nickname"}, new String[]{nickname});
            }

            @Override
            protected void onPostExecute(ExecuteResult<?> executeResult) {
                super.onPostExecute(executeResult);
                DialogUtils.dismissProgress();
                // The server message is shown on success and on failure alike.
                DialogUtils.showToast(MyInfoNicknameActivity.this, executeResult.getMsg());
                if (executeResult.getCode() == 0) {
                    // The local copy changes only after the server accepts the new name, so the
                    // next time this screen opens it shows what was saved.
                    SharedPreferences.Editor editor = UserPrefs.getEditor(MyInfoNicknameActivity.this);
                    editor.putString("nickname", nickname);
                    editor.commit();
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.showProgressWithMessage(MyInfoNicknameActivity.this, "正在保存数据");
            }
        }.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The count is the character length of the whole field after each edit; for example, 5
        // characters give "5/8".
        numberLimitText.setText(nicknameEdit.getText().length() + "/8");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvSave:
                saveNickname();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_nickname);
        initViews();
    }
}
