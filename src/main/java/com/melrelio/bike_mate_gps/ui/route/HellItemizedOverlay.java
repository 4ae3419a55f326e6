package com.melrelio.bike_mate_gps.ui.route;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The photo markers of RouteShowView: each sits centred on its bottom edge, and a tapped one shows
 * its title and snippet.
 */
public class HellItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_Overlays = new ArrayList<OverlayItem>();
	private Context context;

	public HellItemizedOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay) {
		m_Overlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_Overlays.get(i);
	}

	@Override
	public int size() {
		return m_Overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = m_Overlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		dialog.show();
		return true;
	}
}
