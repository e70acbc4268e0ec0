/*
 * Draws a light gray ring 5px wide, centred and as large as fits the view's smaller side.
 */
package com.dranoria.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round ring of the old guide screen (IndexActivity only keeps a field of it).
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the path, so subtracting its width keeps the ring inside the
		// view; 100×80 gives radius (80 - 5) / 2 = 37.5.
		float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
