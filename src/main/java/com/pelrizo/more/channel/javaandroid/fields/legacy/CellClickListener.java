package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;

/**
 * Sorts the grid by a column when its header is tapped. data holds the column ("field") and the
 * order asked for ("order").
 */
class CellClickListener implements View.OnClickListener {

    final ContainerGrid_legacy grid;
    final Dictionary2 data;
    final TextView header;

    CellClickListener(ContainerGrid_legacy grid, Dictionary2 data, TextView header) {
        this.grid = grid;
        this.data = data;
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        grid.applySort(data);
        grid.updateSortIndicator(data, header);
    }
}
