/*
 * Builds a title bar by inflating a layout that holds a left button, a centre title text and a
 * right button, then configures them once in the constructor from the ComTitle XML attributes.
 * After that, public setters change the text, images, visibility and click listeners at runtime.
 * By default the left button finishes the host Activity. A later call to setOnLeftListener
 * replaces that behaviour.
 */
package com.caldalor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalor.R;

public class ComTitleView extends LinearLayout {

	private Context context;
	private boolean comRightVisable;
	private boolean comLeftVisable;
	private boolean comLeftAction;
	private int rightDrawableId;
	private int leftDrawableId;
	private int backgroundDrawable;
	private String comTitle;
	private String comLeftTitle, comRightTitle;

	private Button leftBtn, rightBtn;
	private TextView comTitleTv;

	/**
	 * Passes null attributes, so every value takes its default: neither button is made visible,
	 * the color_title background is used, and the left button finishes the Activity.
	 */
	public ComTitleView(Context context) {
		this(context, null);

	}

	public ComTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ComTitle);
		// Indices into R.styleable.ComTitle
		comRightVisable = typedArray.getBoolean(R.styleable.ComTitle_ct_right_visible, false);
		comLeftVisable = typedArray.getBoolean(R.styleable.ComTitle_ct_left_visible, false);
		comLeftAction = typedArray.getBoolean(R.styleable.ComTitle_ct_left_finish, true);
		// -1 marks an attribute that was not supplied, and the checks further down test for it.
		rightDrawableId = typedArray.getResourceId(R.styleable.ComTitle_ct_right_icon, -1);
		leftDrawableId = typedArray.getResourceId(R.styleable.ComTitle_ct_left_icon, -1);
		backgroundDrawable = typedArray.getResourceId(R.styleable.ComTitle_ct_background, -1);

		comTitle = typedArray.getString(R.styleable.ComTitle_ct_title);
		comRightTitle = typedArray.getString(R.styleable.ComTitle_ct_right_text);
		comLeftTitle = typedArray.getString(R.styleable.ComTitle_ct_left_text);

		// All values are read into fields before recycling, because the TypedArray must not be
		// used after this call.
		typedArray.recycle();
		inflate(context, R.layout.com_title, this);

		leftBtn = (Button) findViewById(R.id.btn_back);
		rightBtn = (Button) findViewById(R.id.btn_right);
		comTitleTv = (TextView) findViewById(R.id.tv_com_title);
	
	
		// Only switches the button to VISIBLE. A false value leaves whatever visibility the
		// inflated layout gives it.
		if (comLeftVisable) {
			leftBtn.setVisibility(VISIBLE);
		}
		
		
		if (comRightVisable) {
			rightBtn.setVisibility(VISIBLE);
		}

		if (!TextUtils.isEmpty(comTitle)) {
			comTitleTv.setText(comTitle);
		}
		if(!TextUtils.isEmpty(comLeftTitle)){
			leftBtn.setText(comLeftTitle);
		}
		if(!TextUtils.isEmpty(comRightTitle)){
			rightBtn.setText(comRightTitle);
		}
		if(-1 != backgroundDrawable){
			setBackgroundResource(backgroundDrawable);
		}else{
			setBackgroundResource(R.color.color_title);
		}
		if(-1 != leftDrawableId){
			// For both buttons the icon goes on the left side of the text, including the right
			// button.
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(leftDrawableId), null, null, null);
		}
		if(-1 != rightDrawableId){
			rightBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(rightDrawableId), null, null, null);
		}
		 
		
		// On click this casts the constructor's context to Activity, so by default the view must
		// be created with an Activity context.
		if(comLeftAction){
			leftBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) context;
					activity.finish();
				}
			});
		}
		
	}

	/**
	 * A View keeps a single click listener, so this replaces the default finish listener.
	 */
	public void setOnLeftListener(OnClickListener onClickListener) {

		leftBtn.setOnClickListener(onClickListener);
	}

	public void setOnRightListener(OnClickListener onClickListener) {

		rightBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 标题文字
	 * 
	 * @param resId
	 */
	public void setComTitle(int resId) {

		String title = context.getString(resId);
		setComTitle(title);
	}

	public void setComTitle(String title) {

		comTitleTv.setText(title);
	}

	/**
	 * 右边图标
	 * 
	 * @param resId
	 */
	public void setOnRightImage(int resId) {

		// Sets the button background, which is separate from any ct_right_icon compound drawable,
		// so both can show at once.
		rightBtn.setBackgroundResource(resId);
	}

	public void setRightVisable(int visable) {
		rightBtn.setVisibility(visable);
	}

	/**
	 * 左边图标
	 * 
	 * @param resId
	 */
	public void setOnLeftImage(int resId) {

		leftBtn.setBackgroundResource(resId);
	}

	public void setLeftVisable(int visable) {
		leftBtn.setVisibility(visable);
	}

	/**
	 * 左边按钮字符
	 * 
	 * @param resId
	 */
	public void setLeftText(int resId) {
		String left = context.getString(resId);
		setLeftText(left);
	}

	public void setLeftText(String left) {
		leftBtn.setText(left);
	}

	public void setRightText(int resId) {
		String right = context.getString(resId);
		setRightText(right);
	}

	public void setRightText(String right) {
		rightBtn.setText(right);
	}

	public View getRightView(){
		return rightBtn;
	}
	
	public TextView getTitleTextView(){
		return comTitleTv;
	}
	
	/**
	 * Reads the view's current padding before setBackgroundDrawable, which can reset padding to
	 * the drawable's own, then reapplies the sum. For example, a top padding of 8 with drawable
	 * padding of 4 gives 12.
	 */
	public void updateBackgroundResourceWithRetainedPadding(View view, int drawable) {
		Drawable background = getResources().getDrawable(drawable);
		Rect drawablePadding = new Rect();
		background.getPadding(drawablePadding);
		int top = view.getPaddingTop() + drawablePadding.top;
		int left = view.getPaddingLeft() + drawablePadding.left;
		int right = view.getPaddingRight() + drawablePadding.right;
		int bottom = view.getPaddingBottom() + drawablePadding.bottom;

		view.setBackgroundDrawable(background);
		view.setPadding(left, top, right, bottom);
	}
}
