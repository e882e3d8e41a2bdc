/*
 * Shows a small menu for one card: add opens ChatAddNameCardActivity empty, edit opens it in
 * update mode for the card id this screen was started with, and delete removes that card through
 * CustomerCardDao. Because the screen finishes itself on stop, the user lands back on whatever
 * launched it after leaving either form.
 */
package com.qualarel.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualarel.activity.BaseActivity;
import com.qualarel.activity.R;
import com.qualarel.db.CustomerCardDao;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义对话框实现名片的增加、编辑、删除功能的页面
 */
public class ChatCardEditDialog extends BaseActivity {
	private RelativeLayout rl_add;
	private RelativeLayout rl_edit;
	private RelativeLayout rl_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_card_dialog);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("客服增加名片Dialog页"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("客服增加名片Dialog页");
		MobclickAgent.onPause(this);
	}

	private void init() {
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		rl_add.setOnClickListener(this);
		rl_edit.setOnClickListener(this);
		rl_delete.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.rl_add:

			intent.setClass(ChatCardEditDialog.this, ChatAddNameCardActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_edit: // 编辑

			intent.setClass(ChatCardEditDialog.this, ChatAddNameCardActivity.class);
			// The update flag plus the forwarded id tell the form to edit an existing card instead
			// of creating a new one.
			intent.putExtra("update", "update");
			intent.putExtra("id", getIntent().getStringExtra("id"));

			startActivity(intent);
			break;
		case R.id.rl_delete: // 删除
			String id = getIntent().getStringExtra("id");
			CustomerCardDao dao = new CustomerCardDao(this);
			// A positive count from Delete counts as success; only then does the menu close, and
			// on failure it stays open for another try.
			if (dao.Delete(id) > 0) {
				showToast("删除成功", 1000);
				finish();
			} else {
				showToast("删除失败", 1000);
			}

			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop means the menu never survives going to the background, including
		// when it launches the card form itself.
		finish();
	}

}
