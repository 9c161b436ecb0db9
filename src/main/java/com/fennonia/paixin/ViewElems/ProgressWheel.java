package com.fennonia.paixin.ViewElems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fennonia.paixin.R;

/**
 * A circular progress view: a grey rim, a bar over it from the top going clockwise for progress
 * degrees (0 to 360) and a text in the middle. MyInfo steps it one degree at a time from a worker
 * thread, so the setters only keep the value and ask for a redraw with postInvalidate().
 */
public class ProgressWheel extends View {

	private volatile int progress = 0;
	private volatile String text = "";

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private final float barWidth;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(getResources().getColor(R.color.progress_wheel_rim));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		barPaint.setColor(getResources().getColor(R.color.progress_wheel_bar));
		textPaint.setColor(getResources().getColor(R.color.progress_wheel_text));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2 + barWidth / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2 + barWidth / 2;
		circleBounds.set(left, top, left + size - barWidth, top + size - barWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		String shown = text;
		float x = circleBounds.centerX() - textPaint.measureText(shown) / 2;
		float y = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(shown, x, y, textPaint);
	}

	/**
	 * Progress in degrees.
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * One degree more.
	 */
	public void incrementProgress() {
		progress++;
		postInvalidate();
	}

	/**
	 * One degree less.
	 */
	public void decrementProgress() {
		progress--;
		postInvalidate();
	}

	/**
	 * The text in the middle, e.g. "50%".
	 */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}
}
