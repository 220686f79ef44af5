/*
 * One Matrix is rebuilt on each move from savedMatrix (the matrix at the start of the gesture)
 * plus the gesture's offset or scale. limit then clamps it, and the result is pushed to the
 * ImageView. mode and moved carry the gesture state between touch events.
 */
package com.brilatro.iviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Fits the bitmap into a boxWidth x boxHeight ImageView through its image matrix (the view must
 * use ScaleType.MATRIX) and takes over the view's touches: two fingers zoom (up to 4 times the
 * fitted size), one finger pans a zoomed image, and a tap toggles the controls layout when one
 * is given.
 */
public class ImageViewHelper {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_ZOOM = 4f;

	private ImageView imageView;
	private RelativeLayout controls;
	private int boxWidth, boxHeight;
	private float bitmapWidth, bitmapHeight;
	private float fitScale;
	private float tapSlop;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private boolean moved = false;
	private float startX, startY, startDist, midX, midY;

	/**
	 * Note the parameter order: boxHeight comes before boxWidth.
	 */
	public ImageViewHelper(DisplayMetrics dm, ImageView imageView, Bitmap bitmap, int boxHeight, int boxWidth, RelativeLayout controls) {
		this.imageView = imageView;
		this.controls = controls;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		// Movement up to 10 dp still counts as a tap, e.g. 20 px at density 2; the same value is
		// the smallest finger gap that starts a zoom.
		tapSlop = 10 * dm.density;

		// The smaller ratio makes the whole bitmap fit: 640x480 in a 1280x720 box gives min(2,
		// 1.5) = 1.5, so 960x720, which limit then centres 160 px from the left.
		fitScale = Math.min(boxWidth / bitmapWidth, boxHeight / bitmapHeight);
		matrix.setScale(fitScale, fitScale);
		limit();
		imageView.setImageMatrix(matrix);
		imageView.setOnTouchListener(touchListener);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Every gesture starts from a copy of the matrix, so each move is applied to that
				// copy afresh rather than accumulated.
				savedMatrix.set(matrix);
				startX = event.getX();
				startY = event.getY();
				mode = DRAG;
				moved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDist = distance(event);
				// Two fingers closer than tapSlop start no zoom, which also keeps the later
				// division by startDist away from tiny values; the touch still stops being a tap.
				if (startDist > tapSlop) {
					savedMatrix.set(matrix);
					midX = (event.getX(0) + event.getX(1)) / 2;
					midY = (event.getY(0) + event.getY(1)) / 2;
					mode = ZOOM;
				}
				moved = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					float dx = event.getX() - startX;
					float dy = event.getY() - startY;
					if (Math.abs(dx) > tapSlop || Math.abs(dy) > tapSlop)
						moved = true;
					// Until the finger leaves the slop the image does not move, so a tap never
					// shifts it.
					if (moved) {
						matrix.set(savedMatrix);
						matrix.postTranslate(dx, dy);
					}
				} else if (mode == ZOOM && event.getPointerCount() >= 2) {
					// The scale is the ratio of the current finger gap to the gap when the second
					// finger went down, applied around their midpoint at that moment.
					float scale = distance(event) / startDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, midX, midY);
				}
				// Clamping on every move means the view is never given an out-of-range matrix.
				limit();
				imageView.setImageMatrix(matrix);
				break;
			case MotionEvent.ACTION_UP:
				// A touch that neither moved nor used a second finger is a tap.
				if (mode == DRAG && !moved && controls != null)
					controls.setVisibility(controls.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture; the remaining finger does nothing
				// until a new touch starts.
				mode = NONE;
				break;
			}
			return true;
		}
	};

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Keeps the zoom between the fitted size and MAX_ZOOM times it, centres the image along an
	 * axis where it is smaller than the box and lets no edge show inside the box otherwise.
	 */
	private void limit() {
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		// Below the fitted size the scale is reset to fitScale around the origin, with the
		// translation fixed further down; above MAX_ZOOM times it (e.g. 6 when fitScale is 1.5) it
		// is pulled back around the last zoom midpoint.
		if (scale < fitScale)
			matrix.postScale(fitScale / scale, fitScale / scale);
		else if (scale > fitScale * MAX_ZOOM)
			matrix.postScale(fitScale * MAX_ZOOM / scale, fitScale * MAX_ZOOM / scale, midX, midY);

		RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// dx centres the mapped bitmap when it is narrower than the box; otherwise a left edge
		// inside the box is pushed to 0, or a right edge inside it out to boxWidth. dy treats the
		// height the same way.
		if (rect.width() <= boxWidth)
			dx = (boxWidth - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < boxWidth)
			dx = boxWidth - rect.right;
		if (rect.height() <= boxHeight)
			dy = (boxHeight - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < boxHeight)
			dy = boxHeight - rect.bottom;
		matrix.postTranslate(dx, dy);
	}
}
