/*
 * Shows rows from a cursor of radio stations in a list. The caller supplies the cursor, and the
 * adapter moves its position for every lookup. getView shows each station's name and bitrate, and
 * getItem copies a row's id, name, description and URL into a Bundle keyed by the column names.
 */
package com.motorola.smartcardock.music;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;

final class SmartCarDockFavoriteAdapter extends BaseAdapter {
	private static final String IRADIO_NAME = "name";
	private static final String IRADIO_DESC = "desc";
	private static final String IRADIO_ID = "station_id";
	private static final String IRADIO_URL = "station_url";
	private static final String IRADIO_STATION_BITRATE = "bitRate";
	
	int playbackMode;
	LayoutInflater mInflator = null;
	Cursor mC = null;
	int mLayout = 0;

	public SmartCarDockFavoriteAdapter(Context context, int layout, Cursor c,
			int mode) {
		super();
		mInflator = LayoutInflater.from(context);
		mC = c;
		mLayout = layout;
		playbackMode = mode;
	}

	public int getCount() {
		return mC.getCount();
	}

	public Object getItem(int position) {

		Bundle bundle = new Bundle();
		// Moves the caller's cursor, so any other reader of the same cursor finds it at this row
		// afterwards.
		mC.moveToPosition(position);
		// The Bundle keys match the column names. Bitrate is shown in the row but not copied here.
		bundle.putString(IRADIO_ID, mC.getString(mC.getColumnIndex(IRADIO_ID)));
		bundle.putString(IRADIO_NAME,
				mC.getString(mC.getColumnIndex(IRADIO_NAME)));
		bundle.putString(IRADIO_DESC,
				mC.getString(mC.getColumnIndex(IRADIO_DESC)));
		bundle.putString(IRADIO_URL,
				mC.getString(mC.getColumnIndex(IRADIO_URL)));

		return bundle;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call and does not reuse convertView. With a null parent,
		// layout params from the row's root are not applied.
		View v = mInflator.inflate(mLayout, null);

		mC.moveToPosition(position);

		TextView tv_name = (TextView) v.findViewById(R.id.station_name);
		tv_name.setText(mC.getString(mC.getColumnIndex(IRADIO_NAME)));

		TextView tv_bitrate = (TextView) v.findViewById(R.id.station_bitrate);
		// Example: a value of "128" shows as "128 kbps". A null column value shows as "null kbps"
		// through string concatenation.
		tv_bitrate.setText(mC.getString(mC.getColumnIndex(IRADIO_STATION_BITRATE)) + " kbps");

		return v;
	}
}
