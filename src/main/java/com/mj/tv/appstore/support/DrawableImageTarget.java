/*
 * Glide target for drawables that shows the loaded image and sets the ImageView's height so the
 * image keeps its aspect ratio at the view's current width. onResourceReady casts the resource to
 * Drawable and calls setResourceAndResize, which runs the base ready handling, sets the drawable
 * directly and recomputes the height.
 */
package com.mj.tv.appstore.support;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class DrawableImageTarget extends ImageViewTarget {

	private ImageView imageView;

	public DrawableImageTarget(ImageView v) {
		super(v);
		imageView = v;
	}

	@Override
	protected void setResource(@Nullable Object resource) {
		setResource((Drawable) resource);

	}

	protected void setResource(Drawable resource) {

	}

	@Override
	public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
		setResourceAndResize((Drawable) resource, transition);
	}

	public void setResourceAndResize(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
		super.onResourceReady(resource, transition);
		((ImageView) view).setImageDrawable(resource);
		int bitmap_w = resource.getIntrinsicWidth();
		int bitmap_h = resource.getIntrinsicHeight();
		ViewGroup.LayoutParams llp = imageView.getLayoutParams();
		// 按控件宽度等比缩放高度
		float scale = (float) (imageView.getWidth() * 0.8) / (float) (bitmap_w * 0.8);

		llp.height = (int) (bitmap_h * scale);

		imageView.setLayoutParams(llp);
	}
}
