/*
 * Lists the saved notes, ordered by their yyyyMMdd keys, and hands a result back to the activity
 * that started it. A tap outside selection mode returns the note's date under "goto". A long press
 * enters selection mode, where taps toggle notes. The delete option shows only while something is
 * selected; it removes the selected notes and returns their dates under "refresh". noteList and
 * selected_noteList are passed to MultiSelectAdapter.
 */
package com.soldatia.hkholidays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.soldatia.hkholidays.util.RecyclerItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Every note in date order: a tap opens that day, a long press starts selecting notes to delete
 */
public class NotesActivity extends AppCompatActivity {
    public RecyclerView mRecyclerView;
    public MultiSelectAdapter mAdapter;
    public ArrayList<ListModel> noteList = new ArrayList<>();
    public ArrayList<ListModel> selected_noteList = new ArrayList<>();
    /**
     * Set by the first long press and never cleared here; from then on, taps select notes instead
     * of opening them.
     */
    public boolean isMultiSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notes);
        SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
        for (Map.Entry<String, String> note : Preferences.getNotes(getApplicationContext()).entrySet()) {
            String key = note.getKey();
            Date date;
            try {
                date = parser.parse(key);
            } catch (ParseException e) {
                // Keys that do not parse as dates are left out of the list.
                continue;
            }
            // A public holiday or a Sunday marks the row as a holiday.
            boolean isHoliday = HolidayManager.getInstance().isPublicHoliday(key) || HolidayManager.getInstance().isSunday(key);
            // Example: key 20240310 becomes 03/10, year 2024, and the short weekday name in the
            // default locale.
            noteList.add(new ListModel(key, new SimpleDateFormat("MM/dd").format(date), key.substring(0, 4),
                    new SimpleDateFormat("EEE").format(date), note.getValue(), isHoliday));
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.notes_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultiSelectAdapter(this, noteList, selected_noteList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position names no row, so the touch is ignored.
                if (position < 0) {
                    return;
                }
                if (isMultiSelect) {
                    select(position);
                } else {
                    Intent data = new Intent();
                    data.putExtra("goto", noteList.get(position).getFullDate());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position >= 0 && !isMultiSelect) {
                    isMultiSelect = true;
                    select(position);
                }
            }
        }));
    }

    public void select(int position) {
        ListModel item = noteList.get(position);
        // remove returns false when the note was not selected, so this one call toggles it.
        if (!selected_noteList.remove(item)) {
            selected_noteList.add(item);
        }
        mAdapter.notifyItemChanged(position);
        // Makes the menu prepare again, so the delete option follows the selection.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.opt_delete).setVisible(!selected_noteList.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.opt_delete) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<String> refresh = new ArrayList<>();
        for (ListModel note : selected_noteList) {
            // Each selected note leaves preferences here, and its date joins the list returned to
            // the caller.
            Preferences.removeNote(getApplicationContext(), note.getFullDate());
            refresh.add(note.getFullDate());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("refresh", refresh);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
