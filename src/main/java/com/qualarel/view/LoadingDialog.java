/*
 * A ProgressDialog that replaces the stock content with a horizontal row of an image and a text,
 * and spins the image with a repeating rotation while shown. The image resource and message are
 * kept in fields and read only in onCreate, which Dialog runs on the first show, so setImage and
 * setMessage take effect only before that point. show calls the superclass first, so onCreate has
 * built vLoading before the animation starts on it.
 */
package com.qualarel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.activity.R;

/**
 * 自定义的加载框
 */
public class LoadingDialog extends ProgressDialog {
    private Animation anim;
    private ImageView vLoading;
    private TextView text;
    private String message;
    private int image;
    private Context context;
    public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
    public LoadingDialog(Context context, int image) {
        super(context, R.style.PublicDialogLoading);
        this.context = context;
        this.image =image;
    }
    public String getMessage() {
		return message;
	}

	/**
	 * Only stores the text; once the views exist, a new value does not reach the TextView.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
    /**
     * This constructor keeps the context that onCreate builds its views with, and leaves image at
     * its default.
     */
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.requestWindowFeature(-1);
        super.onCreate(savedInstanceState);

        anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
        // A linear interpolator keeps the rotation speed even across each repeat instead of easing
        // at the ends.
        anim.setInterpolator(new LinearInterpolator());

        vLoading = new ImageView(context);
        vLoading.setImageResource(image);
        text = new TextView(context);
        text.setText(message);
        LinearLayout.LayoutParams loadingLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingLP.gravity = Gravity.CENTER;
        LinearLayout allPB = new LinearLayout(context);
        allPB.setOrientation(LinearLayout.HORIZONTAL);
        allPB.addView(vLoading, loadingLP);
        allPB.addView(text, loadingLP);
        this.setContentView(allPB);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Back hides the dialog rather than dismissing it and consumes the key; other keys return
     * false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.hide();
            result = true;
        }
        return result;
    }

    @Override
    public void show() {
        super.show();
        vLoading.startAnimation(anim);
    }

}
