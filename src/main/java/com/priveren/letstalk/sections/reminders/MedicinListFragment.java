package com.priveren.letstalk.sections.reminders;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priveren.letstalk.MyMoodApplication;
import com.priveren.letstalk.MyMoodFragment;
import com.priveren.letstalk.alarms.AlarmData;
import com.priveren.letstalk.alarms.AlarmUtils;
import com.priveren.letstalk.alarms.MedicineAlarm;
import com.priveren.letstalk.utils.CustomLog;
import com.priveren.letstalk_fr.R;
import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.LinkedList;

/**
 * Lists the stored medicine alarms and lets the user open one for editing, add a new one from the
 * navigation bar, or delete one through a long-press context menu. The list loaded in onCreateView
 * is the same object the adapter reads, so removing an item and calling notifyDataSetChanged
 * updates the rows. The empty-state layout and the list swap visibility when the list is empty,
 * both at creation and after a deletion. The medicine field is shared between the row-click and
 * delete paths.
 */
public class MedicinListFragment extends MyMoodFragment
{
	private ListView listMedicines;
	private LinearLayout linLay;
	private LinkedList<AlarmData> medicines;
	private AlarmsAdapter adapter;
	/**
	 * The alarm picked most recently, either by a row tap or by the context menu's delete path.
	 */
	private AlarmData medicine;

	private AdapterView.OnItemClickListener OnListItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Row positions index medicines directly, because the adapter reads the same list.
			medicine = medicines.get(position);
			getFragmentActivity().pushFragment(NewAlarmFragment.newInstance(medicine));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_medicin_alarm_list, container, false);

		CustomLog.d("My Mood", "MedicinListFragment onCreateView()");

		listMedicines = (ListView) view.findViewById(R.id.listMedicines);
		listMedicines.setOnItemClickListener(OnListItemClick);

		medicines = MedicineAlarm.getAllMedicinalarms(getActivity());
		adapter = new AlarmsAdapter(getActivity(), medicines);

		listMedicines.setAdapter(adapter);
		// The menu is filled only for this list's id. Delete gets id 0 and cancel gets id 1, but
		// onContextItemSelected matches the delete item by its title.
		listMedicines.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				if (v.getId() == R.id.listMedicines)
				{
					menu.add(Menu.NONE, 0, 0, MyMoodApplication.getString("delete"));
					menu.add(Menu.NONE, 1, 1, MyMoodApplication.getString("cancel"));
				}
			}
		});

		// An empty list is made INVISIBLE, not GONE, so it still keeps its space in the layout.
		if (medicines.size() == 0)
		{
			listMedicines.setVisibility(ListView.INVISIBLE);
		}
		else
		{
			listMedicines.setVisibility(ListView.VISIBLE);
		}

		linLay = (LinearLayout) view.findViewById(R.id.emptyListLayout);
		// The empty-state layout is hidden only when there are alarms; otherwise it keeps the
		// visibility set in the layout.
		if (medicines.size() != 0)
		{
			linLay.setVisibility(LinearLayout.INVISIBLE);
		}

		navBar.showBackButton(true);
		navBar.showAddButton(true);
		navBar.commitButtonTransitions();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		initStrings();

		// **************************************
		// WEBTRENDS
		// **************************************
		try 
		{
			WebtrendsDataCollector.getInstance().onScreenView("/Let's talk/Alarms/Medicine alarm list", "Medicine alarm list view", "view", null, null);		
		} 
		catch (IllegalWebtrendsParameterValueException e) 
		{
			WebtrendsDataCollector.getLog().e(e.getMessage());
		}	
	}

	public void initStrings()
	{
		// getView() is non-null here because initStrings is called only from onResume, after
		// onCreateView has returned the view.
		TextView textHeader = (TextView) getView().findViewById(R.id.textHeader);
		textHeader.setText(MyMoodApplication.getString("medicineAlarm"));
		textHeader.setTextColor(Color.BLACK);
		Typeface face = MyMoodApplication.getNormalFont();
		textHeader.setTypeface(face);

		TextView textSetMed = (TextView) getView().findViewById(R.id.textSetNewMedicine);
		textSetMed.setText(MyMoodApplication.getString("addMedicineExp"));
		textSetMed.setTextColor(Color.BLACK);
		textSetMed.setTypeface(face);
	}

	@Override
	public boolean navBarOnAddButton(View v)
	{
		// Opens the editor on a new MedicineAlarm that starts with the localized
		// "medicineReminder" text.
		getFragmentActivity().pushFragment(NewAlarmFragment.newInstance(new MedicineAlarm(MyMoodApplication.getString("medicineReminder"))));
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Cancel, or any other title, skips the whole block and still returns true.
		if (item.getTitle().equals(MyMoodApplication.getString("delete")))
		{
			if (info.position >= 0 && info.position < medicines.size())
			{
				medicine = medicines.get(info.position);
			}

			if (medicine != null)
			{
				// Order of the delete: cancel the scheduled alarm, delete its stored record, then
				// remove it from the shared list and refresh the rows.
				AlarmUtils.cancelAlarm(getActivity(), medicine);

				medicine.delete(getActivity());
				medicines.remove(medicine);
				adapter.notifyDataSetChanged();

				// When the last alarm is removed, the same empty-state swap as in onCreateView is
				// applied.
				if (medicines.size() == 0)
				{
					linLay.setVisibility(LinearLayout.VISIBLE);
					listMedicines.setVisibility(ListView.INVISIBLE);
				}
			}
		}

		return true;
	}
}
