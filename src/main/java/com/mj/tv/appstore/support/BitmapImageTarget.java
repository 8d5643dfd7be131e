/*
 * Glide target that shows a loaded bitmap in an ImageView and sets the view's height so the image
 * keeps its aspect ratio at the view's current width.
 */
package com.mj.tv.appstore.support;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

public class BitmapImageTarget extends ImageViewTarget<Bitmap> {

	private ImageView imageView;

	public BitmapImageTarget(ImageView v) {
		super(v);
		imageView = v;
	}

	@Override
	protected void setResource(Bitmap resource) {
		view.setImageBitmap(resource);
		// Glide clears the view with null when a load starts or fails
		if (resource == null) {
			return;
		}
		int bitmap_w = resource.getWidth();
		int bitmap_h = resource.getHeight();
		ViewGroup.LayoutParams llp = imageView.getLayoutParams();
		// 按控件宽度等比缩放高度
		float scale = (float) (imageView.getWidth() * 0.1) / (float) (bitmap_w * 0.1);

		llp.height = (int) (bitmap_h * scale);

		imageView.setLayoutParams(llp);
	}
}
