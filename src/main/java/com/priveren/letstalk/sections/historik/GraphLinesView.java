package com.priveren.letstalk.sections.historik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.priveren.letstalk.utils.Util;

import java.util.ArrayList;

/**
 * Transparent layer under the chart's dots that draws the lines joining them. A line is given by
 * the dots' top-left corners in the GraphDataView beside this view, so it is drawn shifted to their
 * centres and by that view's offset.
 */
public class GraphLinesView extends View
{
	private final ArrayList<Line> lines = new ArrayList<Line>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int height;

	public GraphLinesView(Context context, int width, int height)
	{
		super(context);
		this.height = height;
		paint.setStrokeWidth(Util.dp2px(3));
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void addLineToDraw(Line line)
	{
		lines.add(line);
	}

	public void removeLines()
	{
		lines.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Width comes from positive layout params, otherwise from the spec. Height is always the
		// constructor's value.
		int width = getLayoutParams() != null && getLayoutParams().width > 0 ? getLayoutParams().width : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Both stay 0 when no sibling GraphDataView has dots, and the lines are drawn unshifted.
		int dx = 0, dy = 0;
		ViewGroup parent = (ViewGroup) getParent();
		// With several GraphDataView siblings holding dots, the last one sets the shift.
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			ViewGroup data = parent.getChildAt(i) instanceof GraphDataView ? (ViewGroup) parent.getChildAt(i) : null;
			if (data != null && data.getChildCount() > 0)
			{
				// The first child is a dot; all dots have its size and padding.
				View dot = data.getChildAt(0);
				// The gap between the two views' left edges, plus the centre of the dot's content.
				// A 28px dot with 4px padding each side adds 4 + 10 = 14.
				dx = data.getLeft() - getLeft() + dot.getPaddingLeft() + (dot.getWidth() - dot.getPaddingLeft() - dot.getPaddingRight()) / 2;
				// The same offset for y, plus 2dp further down.
				dy = data.getTop() - getTop() + dot.getPaddingTop() + (dot.getHeight() - dot.getPaddingTop() - dot.getPaddingBottom()) / 2 + Util.dp2px(2);
			}
		}
		for (Line line : lines)
		{
			paint.setColor(line.color);
			canvas.drawLine(line.x1 + dx, line.y1 + dy, line.x2 + dx, line.y2 + dy, paint);
		}
	}
}
