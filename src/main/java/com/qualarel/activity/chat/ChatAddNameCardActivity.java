/*
 * Form for creating or editing a contact card stored through CustomerCardDao. When the "update"
 * extra is present, init loads the card named by the "id" extra into the five fields, and saving
 * updates that card; otherwise saving inserts a new one. Saving needs all five fields filled and
 * an email that matches the pattern. On success it shows a toast and closes; on failure it shows a
 * toast and stays.
 */
package com.qualarel.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.db.CustomerCardDao;
import com.qualarel.entity.ChatNameCard;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAddNameCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_save;
	private EditText et_username, et_tel, et_qq, et_email, et_company;
	private Button btn_back;
	/**
	 * update is only tested for null. id must be a numeric string, because saving an update parses
	 * it with Integer.parseInt.
	 */
	private String update, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_name_card_add);
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("客服增加名片页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("客服增加名片页");
		MobclickAgent.onPause(this);
	}
	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_qq = (EditText) findViewById(R.id.et_QQ);
		et_email = (EditText) findViewById(R.id.et_email);
		et_company = (EditText) findViewById(R.id.et_company);
		update = getIntent().getStringExtra("update");
		id = getIntent().getStringExtra("id");

		if (update != null) {
			CustomerCardDao dao = new CustomerCardDao(ChatAddNameCardActivity.this);
			// Loads the stored card by the "id" extra, so that extra must accompany "update".
			ChatNameCard model = dao.getItemById(id);
			et_username.setText(model.getCardName());
			et_tel.setText(model.getCardTel());
			et_qq.setText(model.getCardQQ());
			et_email.setText(model.getCardEmail());
			et_company.setText(model.getCardCompany());
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_save:
			saveNameCard();
			break;
		default:
			break;
		}

	}

	/*
	 * save NameCard
	 */
	private void saveNameCard() {
		// TextUtils.isEmpty does not trim, so a field holding only spaces passes this check.
		if (!TextUtils.isEmpty(et_username.getText().toString())
				&& !TextUtils.isEmpty(et_tel.getText().toString())
				&& !TextUtils.isEmpty(et_qq.getText().toString())
				&& !TextUtils.isEmpty(et_email.getText().toString())
				&& !TextUtils.isEmpty(et_company.getText().toString())) {
			
			CustomerCardDao dao = new CustomerCardDao(ChatAddNameCardActivity.this);
			ChatNameCard model = new ChatNameCard();
			String name = et_username.getText().toString();
			
			if (TextUtils.isEmpty(name)) {
				showToast("名字不能为空", Toast.LENGTH_SHORT);
			} else {

				model.setCardName(name);
				model.setCardQQ(et_qq.getText().toString());
				model.setCardEmail(et_email.getText().toString());
				model.setCardTel(et_tel.getText().toString());
				model.setCardCompany(et_company.getText().toString());

				String email = et_email.getText().toString();
				if (!email.equals("")) {
					// "a.b@x-y.com" matches. "a@b" fails, because the domain needs a dot and a
					// top-level part of at least two letters.
					String check = "^([a-z0-9A-Z_+]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
					Pattern regex = Pattern.compile(check);
					Matcher matcher = regex.matcher(email);
					boolean isMatched = matcher.matches();
					if (!isMatched) {
						showToast("邮箱不合法", 2000);
						return;
					}
				}

				if (update != null) {
					model.setId(Integer.parseInt(id));
					Integer status = dao.UpdateData(model);
					// Only a status above zero counts as success; other values keep the form open.
					if (status > 0) {
						showToast("更新成功", 2000);
						finish();
					} else {
						showToast("更新失败", 2000);
					}

				} else {
					Integer status = dao.saveData(model);
					if (status > 0) {
						showToast("添加成功", 2000);
						finish();
					} else {
						showToast("添加失败", 2000);
					}
				}
			}
		} else {
			showToast("所有项必填", 2000);
		}

	}

}
