/*
 * Checks the favorite-station list adapter against a two-row in-memory cursor. It asserts three
 * things: the adapter counts one entry per cursor row, a row view shows the station name and its
 * bitrate with a kbps suffix, and getItem turns a row into a Bundle keyed by the cursor's column
 * names.
 */
package com.motorola.smartcardock.music;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.motorola.china.smartcardock.R;
import com.motorola.smartcardock.CarDockTestBase;

import org.junit.Test;

public class SmartCarDockFavoriteAdapterTest extends CarDockTestBase {

    @Test
    public void rowsShowNameAndBitrateAndItemsGiveTheirFields() {
        // The column names double as the Bundle keys that getItem is checked against, so renaming
        // a column here changes which key the assertions read.
        MatrixCursor stations = new MatrixCursor(new String[] {
                "station_id", "name", "desc", "station_url", "bitRate"
        });
        stations.addRow(new Object[] {"1", "Jazz FM", "Jazz", "http://jazz", "128"});
        stations.addRow(new Object[] {"2", "News", "Talk", "http://news", "64"});
        SmartCarDockFavoriteAdapter adapter = new SmartCarDockFavoriteAdapter(app,
                R.layout.station_row, stations, 0);
        assertEquals(2, adapter.getCount());

        // Position 1 is the second row added, so the view must show News and "64 kbps" (bitRate 64
        // plus the suffix); a null convertView and parent are passed.
        View row = adapter.getView(1, null, null);
        assertEquals("News", ((TextView) row.findViewById(R.id.station_name)).getText().toString());
        assertEquals("64 kbps", ((TextView) row.findViewById(R.id.station_bitrate)).getText().toString());

        // Only four fields are compared; bitRate is not asserted for the Bundle.
        Bundle item = (Bundle) adapter.getItem(0);
        assertEquals("1", item.getString("station_id"));
        assertEquals("Jazz FM", item.getString("name"));
        assertEquals("Jazz", item.getString("desc"));
        assertEquals("http://jazz", item.getString("station_url"));
    }
}
