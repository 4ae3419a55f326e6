package com.melrelio.bike_mate_gps.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrelio.bike_mate_gps.R;
import com.melrelio.bike_mate_gps.ui.data.GPXFileImport;
import com.melrelio.bike_mate_gps.ui.data.GenerateGPXFile;
import com.melrelio.bike_mate_gps.ui.data.MashupContainView;
import com.melrelio.bike_mate_gps.ui.photo.PhotoListView;
import com.melrelio.bike_mate_gps.ui.route.RouteListView;

/**
 * The list of data screens, in the order of R.array.shareList.
 */
public class DataView extends ListActivity {

	private static final Class<?>[] SCREENS = { RouteListView.class, PhotoListView.class,
			GenerateGPXFile.class, GPXFileImport.class, MashupContainView.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.shareList)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		startActivity(new Intent(this, SCREENS[position]));
	}
}
