/*
 * Draws a bitmap clipped to a circle instead of the usual ImageView drawable. The bitmap comes
 * from the RHView_img attribute. When that attribute is absent, and in the code-only constructor,
 * the launcher icon is used instead. Either way it is decoded downsampled into imgDraw. onDraw
 * wraps imgDraw in a clamped BitmapShader and fills a circle with it. The picture appears at its
 * decoded pixel size from the canvas origin, not scaled to the view.
 */
package com.draratra.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draratra.biaoshi.R;

/**
 * 圆形头像
 * 
 */
public class RoundHeaderView extends ImageView {
	private Context context;
	/**
	 * 图片画笔
	 */
	private Paint imgPaint;

	/**
	 * 圆角画笔
	 */
	private Paint roundPaint;
	private Paint fx;

	/**
	 * 显示图片
	 */
	private Bitmap imgDraw;

	public RoundHeaderView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		init(attributeSet);
		initPaint();

	}

	public RoundHeaderView(Context context) {
		super(context);
		this.context = context;
		setResources(R.drawable.ic_launcher);
		initPaint();
	}

	/**
	 * 初始化图片
	 * 
	 * @param attributeSet
	 */
	private void init(AttributeSet attributeSet) {
		TypedArray a = getContext().obtainStyledAttributes(attributeSet,
				R.styleable.RHView);
		int resImg_id = a.getResourceId(R.styleable.RHView_img, -1);
		// Recycled right after reading its one value, before any decoding.
		a.recycle();
		// -1 is the default given to getResourceId, so it means the attribute is absent.
		if (resImg_id == -1) {
			setResources(R.drawable.ic_launcher);
		} else {
			setResources(resImg_id);
		}
	}

	/**
	 * 画笔初始化
	 */
	private void initPaint() {
		// 图片画笔
		imgPaint = new Paint();
		imgPaint.setStyle(Style.FILL);
		imgPaint.setAntiAlias(true);
		// 圆角画笔
		roundPaint = new Paint();
		roundPaint.setStyle(Style.FILL);
		roundPaint.setAntiAlias(true);

		fx = new Paint();
		fx.setStyle(Style.FILL);
		fx.setAntiAlias(true);
		fx.setColor(0xff7a67ee);

	}

	/**
	 * 设置圆形头像路径
	 * 
	 * @param path
	 */
	private void setFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap img = BitmapFactory.decodeFile(path);
		// Halves width and height, so a 400x400 file decodes to 200x200.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		imgDraw = BitmapFactory.decodeFile(path, options);

		// Schedules onDraw so the new bitmap appears.
		invalidate();

	}

	/**
	 * 设置圆形头像Resources
	 * 
	 * @param resId
	 */
	public void setResources(int resId) {
		Resources res = getContext().getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap img = BitmapFactory.decodeResource(res, resId);
		// The decoder rounds this down to a power of two, 8, so a 160px-wide resource decodes 20px
		// wide.
		options.inSampleSize = 10;
		options.inJustDecodeBounds = false;
		// Unlike setFile this does not invalidate, so a call after the view is shown appears only
		// on the next redraw.
		imgDraw = BitmapFactory.decodeResource(getResources(), resId, options);
	}

	/**
	 * super.onDraw is not called, so a drawable set through ImageView setters is never painted;
	 * only imgDraw shows.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Size size = getSize(canvas);
		// Nothing scales the bitmap to the view, so CLAMP repeats its edge pixels wherever the
		// circle reaches past it.
		BitmapShader mBitmapShader = new BitmapShader(imgDraw, TileMode.CLAMP,
				TileMode.CLAMP);
		roundPaint.setShader(mBitmapShader);
		// The radius is half the width, so on a 200x100 canvas the circle at (100,50) with radius
		// 100 is cut off at top and bottom.
		canvas.drawCircle(size.width / 2, size.height / 2, size.width / 2,
				roundPaint);

	}

	private Size getSize(Canvas canvas) {
		Size size = new Size();

		size.height = canvas.getHeight();
		size.width = canvas.getWidth();
		// The centre fields are filled, but onDraw computes the centre from width and height
		// itself.
		size.centre_x = canvas.getWidth() / 2;
		size.centre_y = canvas.getHeight() / 2;
		return size;

	}

	public class Size {
		int width;
		int height;
		float centre_x;
		float centre_y;

	}

}
