package com.priveren.letstalk.sections.historik;

/**
 * A segment of the mood chart, from (x1, y1) to (x2, y2), in one colour.
 */
public class Line
{
	/**
	 * Read directly by GraphLinesView. Positions are pixels relative to the dots' top-left
	 * corners.
	 */
	final int x1, y1, x2, y2, color;

	public Line(int x1, int y1, int x2, int y2, int color)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.color = color;
	}
}
