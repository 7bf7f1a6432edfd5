/*
 * 替身(stand-in): 加载动画控件 com.ant.liao.GifView。
 * 这里是一个小的替代控件,只显示给定的图片,只有本应用调用的成员。
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public enum GifImageType {
		COVER
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the resource as a still image; the library's GifView plays the GIF as an animation.
	 */
	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setGifImageType(GifImageType type) {
	}
}
