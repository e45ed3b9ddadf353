/*
 * Crops a bitmap to a centred square and masks it to a circle, either returning the result or
 * placing it straight into an ImageView.
 */
package com.raldenex.ryfitthermometer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class GetRoundBitmap {

	/**
	 * A null bitmap leaves the view's current image untouched.
	 */
	public static void toRoundBitmap(ImageView img,Bitmap bm){
		if (bm != null) {
			Bitmap backgroundBmp = getRoundBitmap(bm);
			img.setImageBitmap(backgroundBmp);
		}
	}

	/**
	 * Returns null for null input, otherwise a new bitmap whose side is the shorter edge of the
	 * source.
	 */
	public static Bitmap getRoundBitmap(Bitmap bm){
		Bitmap backgroundBmp;
		if (bm == null) {
			backgroundBmp = null;
		} else {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// 取宽高中较短的一边作为圆的直径
			int side;
			// Example: a 200x100 source gives side 100.
			if (width > height) {
				side = height;
			} else {
				side = width;
			}

			// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
			// transparent.
			backgroundBmp = Bitmap.createBitmap(side, side,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(backgroundBmp);
			Paint paint = new Paint();

			paint.setAntiAlias(true);

			RectF rectF = new RectF(0.0F, 0.0F, side, side);
			canvas.drawRoundRect(rectF, side / 2, side / 2, paint);

			// SRC_IN keeps source pixels only where the circle already drawn is opaque, which
			// clips the photo to the circle.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// 取图片中间的正方形
			Rect src = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
			// For 200x100 the source rectangle is (50,0,150,100), the middle square, scaled into
			// rectF.
			canvas.drawBitmap(bm, src, rectF, paint);
		}
		return backgroundBmp;
	}
}
