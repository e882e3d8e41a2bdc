/*
 * A dialog for editing a remark name: it prefills an edit box with the given text and, on confirm,
 * passes the trimmed, non-empty input to an OnCustomDialogListener.
 */
package com.qualarel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qualarel.activity.R;

/**
 * 修改备注名Dialog
 * 
 */
public class RemarksDialog extends Dialog {
	private Context context;
	private OnCustomDialogListener customDialogListener;
	// 声明控件
	private Button closebtn;
	private Button submitbtn;
	private EditText edit;
	private String name;
	private String msg;

	/**
	 * Leaves the listener and prefill text null, so confirm only closes the dialog and the box
	 * starts empty.
	 */
	public RemarksDialog(Context context) {
		super(context);
		this.context = context;
	}

	public RemarksDialog(Context context, String msg, int theme,
			OnCustomDialogListener customDialogListener) {
		super(context, theme);
		this.context = context;
		this.customDialogListener = customDialogListener;
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_remarks);
		initviews();
	}

	/**
	 * Needs the dialog_remarks layout set first, since each view is looked up in it; onCreate
	 * keeps that order.
	 */
	public void initviews() {
		closebtn = (Button) findViewById(R.id.closebtn);
		closebtn.setOnClickListener(closeclick);
		submitbtn = (Button) findViewById(R.id.submitbtn);
		submitbtn.setOnClickListener(okclick);
		edit = (EditText) findViewById(R.id.edit);
		edit.setText(msg);
	}

	// 取消按钮事件
	private View.OnClickListener closeclick = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};
	// 确定按钮事件
	private View.OnClickListener okclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Trims before checking, so input of only spaces counts as empty and keeps the dialog
			// open with a prompt.
			name = edit.getText().toString().trim();

			if (!name.equals("")) {
				// 回调函数，传递name值（无监听时只关闭）
				if (customDialogListener != null) {
					customDialogListener.back(name);
				}
				dismiss();
			} else {
				Toast.makeText(context, "请输入备注名称", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 传递name，回调接口
	public interface OnCustomDialogListener {
		public void back(String name);
	}
}
