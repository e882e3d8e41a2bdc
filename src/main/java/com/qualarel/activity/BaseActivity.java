/*
 * Common base for the app's screens. It registers each new activity in the application's activitys
 * list, removes the window title, rechecks the network whenever the activity restarts, and gives
 * subclasses shared helpers: an offline check, a network dialog, toasts and one reusable loading
 * dialog. Subclasses call super.onCreate before setContentView.
 */
package com.qualarel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualarel.data.QualaRelApplication;
import com.qualarel.utils.AlertDialogUtils;
import com.qualarel.utils.NetworkUtils;
import com.qualarel.view.LoadingDialog;

public class BaseActivity extends Activity implements 
			View.OnClickListener{
	
	/** 标题 **/
	public LinearLayout title_left;
	public TextView title_center;
	public ImageButton title_right;

	private LoadingDialog loadingDialog;
	public LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is added to the application's list before any other setup, so it is listed
		// even if later setup throws.
		QualaRelApplication app = (QualaRelApplication) this.getApplication();
		app.activitys.add(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and it works here because
		// subclasses set their layout only after calling super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		 
	}

	@Override
	public void onClick(View v) {
	}
	 
	/**
	 * 判断网络，刷新网络
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		setNetwork();
	}
	
	/**
	 * 刷新网络状态
	 */
	public void setNetwork() {
		// Shows the network dialog only when offline; when online it does nothing.
		if (!NetworkUtils.IsHaveInternet(BaseActivity.this)) {
			AlertDialogUtils.setNetwork(BaseActivity.this);
		}
	}

	/**
	 * 判断网络是否未连接
	 * 
	 * @return 未连接网络时为 true
	 */
	public boolean isOffline() {
		return !NetworkUtils.IsHaveInternet(BaseActivity.this);
	}
	
	/**
	 * 进度条(自定义)
	 * @param title
	 * @param message
	 */
	public void showProgressDialog(String title, String message) {
		try {
			// The dialog is built once and reused, so the title, message and image are set again
			// on every call.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, R.drawable.find_more_friend_photograph_icon);
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(true);
			}
			loadingDialog.setTitle(title);
			loadingDialog.setMessage(message);
			loadingDialog.setImage(R.drawable.find_more_friend_photograph_icon);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭进度条(自定义)
	 */
	public void closeProgressDialog() {
		try {
			// The null check lets this be called when no dialog was ever shown, for example from a
			// failure callback whose onStart showed none.
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showToast(String msg, int duration){
		Toast.makeText(this, msg, duration).show();
	}
}
