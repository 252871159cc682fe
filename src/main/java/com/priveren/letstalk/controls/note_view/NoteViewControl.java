/*
 * Pairs a NoteEditText with ruled horizontal line views drawn in a LinearLayout behind it. init
 * inflates the layout, registers this view as the edit's listener and runs customize. customize
 * sets text size, spacing, height and the two fixed line margins for the normal or mini style.
 * onLineCountChanged resizes the edit, adds or removes extra line views to match, then asks the
 * NoteViewContainer to remeasure. getUpdatedHeight gives the height a container should reserve.
 */
package com.priveren.letstalk.controls.note_view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk.utils.Util;
import com.priveren.letstalk_fr.R;

import java.util.ArrayList;

public class NoteViewControl extends RelativeLayout implements OnNoteEditTextListener
{
	private static final int DefaultBlueLineTopMargin = 32;
	private static final int FirstBlueLineTopMarginMini = 25;
	private static final int DefaultBlueLineTopMarginMini = 20;
	
	boolean mini = false;
	int firstBlueLineTopMargin;
	int defaultBlueLineTopMargin;

	private static final int minLineCount = 9;
	boolean isBottom = false;
	boolean isLandscape = false;
	

	/**
	 * Extra ruled lines added at runtime beyond the two fixed ones in the layout; their number is
	 * kept at the line count minus two.
	 */
	ArrayList<View> blueLines;
	LinearLayout blueLinesLayout;
	
	NoteEditText editNote;
	TextView textNote;
	
	NoteViewContainer container;
	
	public NoteViewControl(Context context)
	{
		super(context);
		init();
	}
	
	public NoteViewControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public NoteViewControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public int getFirstBlueLineTopMargin()
	{
		return this.firstBlueLineTopMargin;
	}
	
	public int getDefaultBlueLineTopMargin()
	{
		return this.defaultBlueLineTopMargin;
	}
	
	private void init()
	{
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.note_view_control, this, true);
		
		blueLines = new ArrayList<View>();
		blueLinesLayout = (LinearLayout)findViewById(R.id.blueLines);
		
		editNote = (NoteEditText) findViewById(R.id.editNote);
		editNote.setListener(this);
		
		// Runs customize, which needs editNote and the fixed lines found above.
		setMini(false);
	}
	
	public void setMini(boolean mini) {
		this.mini = mini;
		customize();
	}
	
	protected void customize() {
		firstBlueLineTopMargin = Util.dp2px(mini ? FirstBlueLineTopMarginMini : DefaultBlueLineTopMargin);
		defaultBlueLineTopMargin = Util.dp2px(mini ? DefaultBlueLineTopMarginMini : DefaultBlueLineTopMargin);
		
		float textSize;
		if (mini) {
			textSize = Util.dp2px(16.0F);
		} else {
			// Integer arithmetic, so a 50 px margin gives 250 / 8 = 31 px.
			textSize = defaultBlueLineTopMargin * 5 / 8;
		}
		editNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// line spacing gets a one pixel correction depending on whether the screen density is 1.5
		float lineSpacing;
		if (mini) {
			lineSpacing = Util.dp2px(2.0F) + (Util.getDensity() == 1.5f ? 1 : 0);
		} else {
			lineSpacing = Util.dp2px(10.0F) - (Util.getDensity() == 1.5f ? 0 : 1);
		}
		
		editNote.setLineSpacing(lineSpacing, 1);
		
		int top = defaultBlueLineTopMargin + Util.dp2px(10);

		ViewGroup.LayoutParams lParams = editNote.getLayoutParams();
		// isLandscape is read only here, so setIsLandscape takes effect only on a later setMini
		// call.
		lParams.height = ((isLandscape) ? ((editNote.getLineCount() + 2) * editNote.getLineHeight() + Util.dp2px(40)) : top);

		editNote.setLayoutParams(lParams);
		
		// Non-mini top padding follows the line spacing less one pixel.
		int padTop =  mini ? Util.dp2px(6) : (int)lineSpacing - 1;
		editNote.setPadding(getPaddingLeft(), padTop, getPaddingRight(), getPaddingBottom());
		
		View blueLine = findViewById(R.id.blueLine1);
		LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams)blueLine.getLayoutParams();
		llParams.topMargin = firstBlueLineTopMargin;
		blueLine.setLayoutParams(llParams);
		
		blueLine = findViewById(R.id.blueLine2);
		llParams = (LinearLayout.LayoutParams)blueLine.getLayoutParams();
		llParams.topMargin = defaultBlueLineTopMargin;
		blueLine.setLayoutParams(llParams);
		
		requestLayout();
	}
	
	public void setContainer(NoteViewContainer container)
	{
		this.container = container;
	}
	
	public void setText(String text)
	{
		editNote.setNoteText(text);
	}
	
	public String getText()
	{
		return editNote.getNoteText();
	}
	
	public void setEditable(boolean editable)
	{
		editNote.setEnabled (editable);
	}
	
	public void setLabelText(String text)
	{
		// textNote is looked up only here; until then getUpdatedHeight uses 15 dp in place of the
		// label height.
		textNote = (TextView) findViewById(R.id.textNote);
		textNote.setText(text);
		textNote.setTypeface(MyMoodApplication.getNormalFont());
		textNote.setTextColor(Color.BLACK);
	}
	
	@Override
	public void onLineCountChanged(int oldCount, int newCount)
	{
		CustomLog.d("My Mood", "onLineCountChanged() " + oldCount + " -> " +newCount);
	
		// Notes marked as bottom never shrink below minLineCount lines.
		if (newCount < minLineCount && isBottom) newCount = minLineCount;
		editNote.setLines(newCount);
		
		ViewGroup.LayoutParams lParams = editNote.getLayoutParams();
		lParams.height = editNote.getLineHeight()*newCount + Util.dp2px(5);

		editNote.setLayoutParams(lParams);
		
		// Two lines are fixed in the layout, so there must be newCount - 2 extra lines; newCount 5
		// with 1 extra gives a delta of 2 and adds two views.
		int linesDelta = (newCount - 2) - blueLines.size();
		if (oldCount > 2 || newCount >= 2)
		{
			if (linesDelta != 0)
			{
				if (linesDelta > 0)
				{
					for (int i=0; i < linesDelta; i++)
					{
						View blueLine = new View(getContext());
						blueLine.setBackgroundColor(Color.argb(0x3f, 0x8d, 0xd2, 0xf0));
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dp2px(1));
						llParams.topMargin = defaultBlueLineTopMargin;
						blueLines.add(blueLine);
						blueLinesLayout.addView(blueLine, llParams);
					}
				}
				else
				{
					for (int i=0; i < -linesDelta; i++)
					{
						// Stops removing once no extra lines remain, as when newCount drops below
						// 2.
						if (!blueLines.isEmpty())
						{
							blueLinesLayout.removeView(blueLines.get(blueLines.size() - 1));
							blueLines.remove(blueLines.size() - 1);
						}
					}
				}
				blueLinesLayout.requestLayout();
				// The container is told only when lines were added or removed, not on every
				// resize.
				if (container != null)
				{
					container.onHeightChanged();
				}
			}
		}
	}
	
	public float getUpdatedHeight()
	{
		int lineCount = getLineCount();
		// Adds the label height (or 15 dp without a label) plus 2 dp for every four lines; 9 lines
		// add 9 / 4 = 2, so 2 × 2 dp.
		if (lineCount < minLineCount && isBottom) lineCount = minLineCount;
		int editSpaceHeight = editNote.getLineHeight() * lineCount;
	    return editSpaceHeight + (textNote == null ? Util.dp2px(15) : textNote.getHeight()) + (lineCount/4)*Util.dp2px(2);
	}
	
	public int getLineCount()
	{
		// Never below 2, matching the two fixed ruled lines.
		return editNote.getLineCount() > 2 ? editNote.getLineCount() : 2;
	}
	
	public int getLineHeight()
	{
		return editNote.getLineHeight();
	}
	
	public void setIsBottom(boolean isBottom)
	{
		// Read on the next line-count change and the next height query.
		this.isBottom = isBottom;
	}
	
	public void setIsLandscape(boolean _isLandscape)
	{
		this.isLandscape = _isLandscape;
	}
}
