/*
 * Puts one ad row into an existing ListView adapter. Positions before adPosition map straight
 * through, the ad sits at adPosition, and later positions shift down by one. The ad row gets its
 * own view type after the wrapped adapter's types, so ListView recycles only ad views into it.
 */
package pelvarix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrerio.view.ViewCandidate;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixInReadAd;

/**
 * Wraps a ListView's adapter with the in-read ad's row at the requested position
 */
public class InReadListAdapter extends BaseAdapter {
    public final ListAdapter adapter;
    public final int adPosition;
    public PelvarixInReadAd.AdapterViewListener listener;

    public InReadListAdapter(PelvarixAdRequest request) {
        // The container must be a ListView, and its current adapter is captured once here.
        adapter = ((ListView) request.getContainer()).getAdapter();
        adPosition = request.getAdPosition();
    }

    public void setAdapterViewListener(PelvarixInReadAd.AdapterViewListener listener) {
        this.listener = listener;
    }

    private int wrapped(int position) {
        // With adPosition 3, positions 0-2 map to 0-2, 3 is the ad and 4 maps to 3.
        return position > adPosition ? position - 1 : position;
    }

    @Override
    public int getCount() {
        // One extra row for the ad.
        return adapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == adPosition ? null : adapter.getItem(wrapped(position));
    }

    @Override
    public long getItemId(int position) {
        // The ad row has no id from the wrapped adapter, so it reports -1.
        return position == adPosition ? -1 : adapter.getItemId(wrapped(position));
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Wrapped types keep 0 to n-1 and the ad takes n, matching the n + 1 from
        // getViewTypeCount.
        return position == adPosition ? adapter.getViewTypeCount() : adapter.getItemViewType(wrapped(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != adPosition) {
            return adapter.getView(wrapped(position), convertView, parent);
        }
        // A recycled ad view is returned as it is, without notifying the listener again.
        if (convertView instanceof ViewCandidate) {
            return convertView;
        }
        // The layout is found by name in the app's package; the parent is passed only for layout
        // parameters, and the view is not attached to it.
        ViewCandidate view = (ViewCandidate) LayoutInflater.from(parent.getContext()).inflate(
                ResourceUtil.getIdentifier(parent.getContext(), "layout", "vpon_inread_ad_container"), parent, false);
        view.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The listener hears only of newly inflated ad views.
        if (listener != null) {
            listener.noticeViewCreated(view);
        }
        return view;
    }
}
