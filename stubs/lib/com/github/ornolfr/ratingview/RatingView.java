// Stand-in for com.github.ornolfr.ratingview.RatingView (the ornolfr RatingView library, not served): five stars, a tap sets the rating.
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingView extends View {

	public interface OnRatingChangedListener {
		void onRatingChange(float oldRating, float newRating);
	}

	private static final int MAX_COUNT = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();
	private final int starSize;
	private float rating;
	private boolean isIndicator = true;
	private OnRatingChangedListener listener;

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No layout attributes are read, unlike the library. A rating, indicator flag, star count
		// or star drawables set in XML have no effect, and the view always starts at rating 0 as
		// an indicator.
		starSize = (int) (24 * getResources().getDisplayMetrics().density);
	}

	public void setRating(float rating) {
		float oldRating = this.rating;
		this.rating = rating;
		invalidate();
		if (listener != null && oldRating != rating) {
			listener.onRatingChange(oldRating, rating);
		}
	}

	public float getRating() {
		return rating;
	}

	public void setIsIndicator(boolean isIndicator) {
		this.isIndicator = isIndicator;
	}

	public void setOnRatingChangedListener(OnRatingChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(starSize * MAX_COUNT, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isIndicator || !isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setRating(Math.max(1, Math.min(MAX_COUNT, (int) (event.getX() / starSize) + 1)));
			performClick();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = starSize / 2f;
		for (int i = 0; i < MAX_COUNT; i++) {
			star.reset();
			for (int p = 0; p < 10; p++) {
				double angle = Math.PI * p / 5 - Math.PI / 2;
				float radius = p % 2 == 0 ? r * 0.95f : r * 0.4f;
				float x = i * starSize + r + (float) (radius * Math.cos(angle));
				float y = r + (float) (radius * Math.sin(angle));
				if (p == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			// A fractional rating is rounded to whole stars, so 2.5 fills three, whereas the
			// library can draw a half star.
			boolean filled = i < Math.round(rating);
			paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(filled ? Color.rgb(255, 179, 0) : Color.GRAY);
			canvas.drawPath(star, paint);
		}
	}
}
