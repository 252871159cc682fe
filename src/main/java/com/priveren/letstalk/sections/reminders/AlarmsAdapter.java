package com.priveren.letstalk.sections.reminders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk_fr.R;

import java.util.LinkedList;

/**
 * Renders a list of alarms, one row each, with the formatted time, the text and the long
 * repetition description, all in the app's normal font. Row count and row content are both read
 * from the values field rather than from the parent ArrayAdapter's storage.
 */
public class AlarmsAdapter extends ArrayAdapter<AlarmData> 
{
	  /**
	   * Starts as the same list given to the parent constructor. setValues can replace it, after
	   * which this class reads a different list from the parent's.
	   */
	  private LinkedList<AlarmData> values;
	  private final Context context;
	  
	  public AlarmsAdapter(Context context, LinkedList<AlarmData> values) {
	    super(context, R.layout.list_row_alarms, values);
	    this.context = context;
	    this.values = values;
	  }
	  
	  @Override
	public int getCount() {
		return values.size();
	}
	  
	  /**
	   * Swaps the list read by getCount and getView. No redraw is triggered here, and the parent
	   * ArrayAdapter keeps the list it was constructed with.
	   */
	  public void setValues(LinkedList<AlarmData> values)
	  {
		  this.values = values;
	  }

	  @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call; convertView is not reused.
	    View rowView = inflater.inflate(R.layout.list_row_alarms, parent, false);
	    TextView textTime = (TextView) rowView.findViewById(R.id.textTime);
	    TextView textDescription = (TextView) rowView.findViewById(R.id.textDescription);
	    TextView textRepetition = (TextView) rowView.findViewById(R.id.textRepetition);

	    // Positions that are negative or not below values.size() fall through the check. An empty
	    // list, for example, fails it for any position. Such a row is returned with its text views
	    // left as inflated.
	    boolean check = position >= 0;
	    check &= values.size() != 0;
	    
	    if (check && position < values.size())
	    {
	    	AlarmData alarm = values.get(position);
		    textTime.setText(alarm.getFormatedTime());
		    textTime.setTypeface(MyMoodApplication.getNormalFont());
		    textDescription.setText(alarm.getText());
		    textDescription.setTypeface(MyMoodApplication.getNormalFont());
		    textRepetition.setText(alarm.getLongRepetition());		    
		    textRepetition.setTypeface(MyMoodApplication.getNormalFont());
	    }
	    return rowView;
	}
}
