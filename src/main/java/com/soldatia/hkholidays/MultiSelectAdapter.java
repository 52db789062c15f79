package com.soldatia.hkholidays;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The row at itemPos uses the today_item layout and every other row uses notes_item. AD_VIEW_TYPE
 * is never returned by getItemViewType.
 */
public class MultiSelectAdapter extends RecyclerView.Adapter {

    public static final int ITEM_VIEW_TYPE = 0;
    public static final int TODAY_VIEW_TYPE = 2;
    public static final int AD_VIEW_TYPE = 1;
    public Context mContext;
    public ArrayList<ListModel> noteList = new ArrayList<>();
    public ArrayList<ListModel> selected_noteList = new ArrayList<>();
    public Calendar cal = Calendar.getInstance();
    public SimpleDateFormat yearmonth = new SimpleDateFormat("yyyyMMdd");
    /**
     * Fixed when the adapter is built, so an adapter kept past midnight still compares against the
     * earlier day.
     */
    public int todayStr = Integer.parseInt(yearmonth.format(cal.getTime()));
    public int itemPos = -1;
    public Boolean highContrastText = false;

    /**
     * itemPos ends as the highest index whose date is earlier than today, or -1 when there is
     * none.
     */
    public MultiSelectAdapter(Context mContext, ArrayList<ListModel> notelist, ArrayList<ListModel> selected_noteList) {
        this.mContext = mContext;
        this.noteList = notelist;
        this.selected_noteList = selected_noteList;
        for (int i = 0; i < notelist.size(); i++) {
            if (Integer.parseInt(notelist.get(i).getFullDate()) < todayStr) {
                itemPos = i;
            }
        }

    }

    @Override
    public int getItemCount() {
        return noteList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (itemPos == position) {
            return TODAY_VIEW_TYPE;
        } else {
            return ITEM_VIEW_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        getItemViewType(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;

        ListModel listitem = noteList.get(position);

        String monthDate = listitem.getMonthDate();
        String year = listitem.getYear();
        String weekday = listitem.getWeekday();
        String note = listitem.getNote();
        // Comparing yyyyMMdd as integers orders the same as the dates, because year, month and day
        // have fixed widths from most to least significant.
        Boolean isPastDate = (Integer.parseInt(listitem.getFullDate()) < todayStr);
        Boolean isHoliday = listitem.isHoliday();

        myViewHolder.monthday.setText(monthDate);
        myViewHolder.year.setText(year);
        myViewHolder.note.setText(note);
        myViewHolder.weekday.setText(weekday);
        myViewHolder.note.setTextColor(ContextCompat.getColor(mContext, R.color.note_item_note_text));


        // Selected rows get the selected background. Every other row gets the past background,
        // whatever its date.
        if (selected_noteList.contains(noteList.get(position))) {
            // setBackground(Drawable) exists only from JELLY_BEAN (API 16), so older devices get a
            // flat colour instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myViewHolder.ll_listitem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.note_item_selected_bg));
            } else {
                myViewHolder.ll_listitem.setBackground(ContextCompat.getDrawable(mContext, R.drawable.notes_list_selected_bg));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                myViewHolder.ll_listitem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.note_item_past_bg));
            } else {
                myViewHolder.ll_listitem.setBackground(ContextCompat.getDrawable(mContext, R.drawable.notes_list_past_bg));
            }
        }

        int dateColor = ContextCompat.getColor(mContext, R.color.note_item_date_text);
        int weekdateColor = ContextCompat.getColor(mContext, R.color.note_item_weekdate_text);
        int reddateColor = ContextCompat.getColor(mContext, R.color.note_item_reddate_text);
        int redweekdateColor = ContextCompat.getColor(mContext, R.color.note_item_redweekdate_text);
        int PastdateColor = ContextCompat.getColor(mContext, R.color.note_item_pastdate_text);
        int PastweekDateColor = ContextCompat.getColor(mContext, R.color.note_item_pastweekdate_text);
        int pastreddateColor = ContextCompat.getColor(mContext, R.color.note_item_pastreddate_text);
        int pastredweekdateColor = ContextCompat.getColor(mContext, R.color.note_item_pastredweekdate_text);

        // Past versus future, and holiday versus not, pick one of four colour sets for the date
        // and weekday.
        if (isPastDate) {
            myViewHolder.note.setTextColor(ContextCompat.getColor(mContext, R.color.note_item_pastnote_text));

            if (isHoliday) {
                myViewHolder.monthday.setTextColor(pastreddateColor);
                myViewHolder.year.setTextColor(pastreddateColor);
                myViewHolder.weekday.setTextColor(pastredweekdateColor);
            } else {
                myViewHolder.monthday.setTextColor(PastdateColor);
                myViewHolder.year.setTextColor(PastdateColor);
                myViewHolder.weekday.setTextColor(PastweekDateColor);
            }
        } else {
            myViewHolder.note.setTextColor(ContextCompat.getColor(mContext, R.color.note_item_note_text));
            if (isHoliday) {
                myViewHolder.monthday.setTextColor(reddateColor);
                myViewHolder.year.setTextColor(reddateColor);
                myViewHolder.weekday.setTextColor(redweekdateColor);
            } else {
                myViewHolder.monthday.setTextColor(dateColor);
                myViewHolder.year.setTextColor(dateColor);
                myViewHolder.weekday.setTextColor(weekdateColor);
            }
        }


        // High contrast overrides the monthday styling above. Each branch sets size, padding,
        // gravity, colour and background because holders are recycled: a row that showed a red
        // circle must have it cleared. For example, 34 dp at density 2.0 gives a 68 px square.
        if (highContrastText) {
            if (isHoliday) {
                int widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, mContext.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, widthPixels);
                // Padding values are raw pixels, not dp.
                myViewHolder.monthday.setPadding(2, 2, 2, 2);
                myViewHolder.monthday.setLayoutParams(params);
                myViewHolder.monthday.setGravity(Gravity.CENTER);
                // setTextSize with one argument is in sp.
                myViewHolder.monthday.setTextSize(21);
                myViewHolder.monthday.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                myViewHolder.monthday.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circle_red));
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myViewHolder.monthday.setPadding(0, 0, 0, 0);
                myViewHolder.monthday.setLayoutParams(params);
                myViewHolder.monthday.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myViewHolder.monthday.setTextSize(21);
                myViewHolder.monthday.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                myViewHolder.monthday.setBackground(null);
            }
            // Forces black weekday text, replacing the past and holiday colours chosen above.
            myViewHolder.weekday.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {

            case TODAY_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.today_item, parent, false);
                return new MyViewHolder(v);

            default:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_item, parent, false);
                return new MyViewHolder(v);
        }
    }

    /**
     * Call this after noteList changes, because itemPos is otherwise computed only in the
     * constructor.
     */
    public void updateItemPos() {
        itemPos = -1;
        for (int i = 0; i < noteList.size(); i++) {
            if (Integer.parseInt(noteList.get(i).getFullDate()) < todayStr) {
                itemPos = i;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView monthday, year, weekday, note;
        public LinearLayout ll_listitem;

        public MyViewHolder(View v) {
            super(v);

            // Read each time a holder is created and stored on the adapter, so a settings change
            // affects all rows bound after the next holder creation.
            highContrastText = Accessibility.highContrastText(mContext);

            monthday = (TextView) v.findViewById(R.id.notesMonthDay);
            year = (TextView) v.findViewById(R.id.notesYear);
            weekday = (TextView) v.findViewById(R.id.notesWeekDay);
            note = (TextView) v.findViewById(R.id.notes_note);
            ll_listitem = (LinearLayout) v.findViewById(R.id.ll_listitem);


        }
    }
}
