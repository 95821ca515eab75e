/*
 * Adds zoom and pan to an ImageView by switching it to matrix scaling and taking its touches.
 * Gestures edit only suppMatrix and scale. update rebuilds the shown matrix each time as a
 * fit-center base followed by suppMatrix, then shifts the image so it stays centered or covers the
 * edges. Pinches keep scale between 1 and MAX_SCALE.
 */
package com.obnerio.photo.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双击/双指缩放、拖动和单击回调（矩阵缩放）
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	static final float MAX_SCALE = 3f;
	private final ImageView imageView;
	private final Matrix suppMatrix = new Matrix();
	private float scale = 1f;
	private OnViewTapListener viewTapListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning is ignored at 1x, where the image already fits.
				if (scale > 1f) {
					suppMatrix.postTranslate(-dx, -dy);
					update();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at scale 2 a pinch factor of 2 would give 4, which is clamped to
				// MAX_SCALE 3.
				zoomTo(Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())),
						detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	private void zoomTo(float target, float x, float y) {
		// The factor is relative to the current zoom; going from 2 to 3 posts 1.5 about the
		// gesture point.
		suppMatrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		update();
	}

	/**
	 * 先按 fitCenter 放入视图，再叠加缩放/平移，并把图片限制在视图内
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth(), h = imageView.getHeight();
		// There is nothing to fit before a drawable is set and the view has a size; PhotoView
		// calls again on size change.
		if (d == null || w == 0 || h == 0) {
			return;
		}
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		m.postConcat(suppMatrix);
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		// On each axis an image smaller than the view is centered, and a larger one is shifted so
		// no gap shows at an edge. Example: width 800 in a 600 view with left at 50 gets dx -50.
		float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
		float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
		// The correction goes into suppMatrix too, so the next gesture starts from the clamped
		// position.
		suppMatrix.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		imageView.setImageMatrix(m);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 放大时不让外层 ViewPager 翻页
		if (v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event, so both detectors see the whole gesture.
		return true;
	}
}
