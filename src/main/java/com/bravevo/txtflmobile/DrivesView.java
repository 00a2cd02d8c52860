/*
 * Lists drives in a spinner, one entry per drive labelled with its first play's start, and shows
 * the full description of each play of the chosen drive in a text view. setDrives appends entries
 * only for drives beyond the adapter's current count, then selects and shows the latest.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravevo.txtfl.DrivePlay;

import java.util.ArrayList;
import java.util.List;

public class DrivesView extends FrameLayout {
	private TextView summaryText = null;
	private Spinner driveSpinner = null;
	private ArrayAdapter<String> adapter = null;
	private DrivePlay[][] drives =  null;
	
	public DrivesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.drives, this);
		driveSpinner = (Spinner) findViewById(R.id.drivesspinner);
		setupSpinner();
		driveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showDrives(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Nothing
			}
		});
		summaryText = (TextView) findViewById(R.id.drivestextview);
	}

	/**
	 * Installs a new empty adapter, forgetting listed entries; setDrives uses the adapter count to
	 * decide which drives are new.
	 */
	public void setupSpinner() {
		List<String> listItems = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		driveSpinner.setAdapter(adapter);
	}

	public void showDrives(int sel) {
		// drives must be set before a selection arrives; the play list stops at the first null
		// play.
		if(drives.length > sel && drives[sel] != null){
			String summary = "";
			int playCount = drives[sel].length;
			for(int i=0; i < playCount && drives[sel][i] != null; i++){
				summary += drives[sel][i].getFullDescription() + "\n";
			}
			summaryText.setText(summary);
		}
	}

	public void setText(String string) {
		summaryText.setText(string);
	}

	public void setDrives(DrivePlay[][] drives) {
		this.drives = drives;
		if(this.drives != null){ // Does not assume that nodes can be inserted in the middle
			int size = this.drives.length;
			int currSize = adapter.getCount();
			// Example: with 3 entries listed and 5 drives, only drives 3 and 4 are added; a drive
			// that is null, empty or starts with a null play adds none.
			for(int i=currSize; i < size; i++){
				if(drives[i] != null && drives[i].length > 0 && drives[i][0] != null){
					adapter.add(drives[i][0].describeStart());
				}
			}
			
			// Update selection to last (latest)
			int last = driveSpinner.getCount() - 1;
			if(last >= 0){
				driveSpinner.setSelection(last);
				// Called directly because selecting an already-selected position does not fire
				// onItemSelected, so the text still refreshes.
				showDrives(last);
			}
		}
	}
}
