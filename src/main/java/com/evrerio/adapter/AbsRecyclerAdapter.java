package com.evrerio.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixInReadAd;
import com.evrerio.view.ViewCandidate;

import pelvarix.Logger;
import pelvarix.ResourceUtil;

/**
 * Wraps a subclass's item list and inserts at most one ad row at adPosition, where -999 means no
 * ad. Subclasses count in wrapped positions that leave out the ad row. They must report changes
 * through the wrapNotify* methods so that rows after the ad are shifted by one.
 */
public abstract class AbsRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends
		RecyclerView.Adapter<VH> {

	public static final int TYPE_AD = -9999;
	public static final String LT = "PelvarixInReadAd.AbsRecyclerAdapter";
	public int adPosition = -999;
	public PelvarixAdRequest.AdPositionMovedListener adPositionMovedListener = null;
	public PelvarixInReadAd.AdapterViewListener viewCreatedListener = null;
	public static final int TYPE_HEADER = 1;
	public final static int TYPE_NORMAL = 2;
	public static final int TYPE_FOOTER = 3;
	
	private void notifyAdPositionChanged(int newAdPosition) {
		if (adPositionMovedListener != null) {
			adPositionMovedListener.onPositionMoved(newAdPosition);
		}
	}

	public abstract void bindWrapViewHolder(VH holder, int position);

	/**
	 * The ad counts as one extra row only while a position is set.
	 */
	@Override
	public final int getItemCount() {
		if (adPosition != -999)
			return getWrapItemCount() + 1;
		else
			return getWrapItemCount();
		
	}

	public abstract int getWrapItemCount();

	/**
	 * Subclass view types must differ from TYPE_AD, or their rows would be taken for the ad.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final int getItemViewType(int position) {
		if (adPosition == position)
			return TYPE_AD;
		else {
			return getWrapItemViewType(position);
		}
	}
	
	public int  getWrapItemViewType(int position) {
		return TYPE_NORMAL;
	}

	/**
	 * The ad row itself is never passed to bindWrapViewHolder. Rows after it are shifted back by
	 * one, so the subclass sees its own index.
	 */
	@Override
	public final void onBindViewHolder(VH holder, int position) {
		Logger.debug(LT, "onBindViewHolder(" + position + ") invoked!!");
		if ((position < adPosition) || (adPosition == -999)) {
			bindWrapViewHolder(holder, position);
		} else if (position > adPosition)
			bindWrapViewHolder(holder, position - 1);
	}

	@Override
	public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
		Logger.debug(LT, "onCreateViewHolder(" + viewType + ") invoked!!");
		// Without a context no ad container can be inflated, so the subclass gets TYPE_AD to
		// handle itself.
		if (viewType == TYPE_AD) {
			if (parent.getContext() != null) {
				ViewCandidate adviewContainer = null;
				// The layout root must be a ViewCandidate, or this cast throws.
				adviewContainer = (ViewCandidate) LayoutInflater.from(parent.getContext())
						.inflate(ResourceUtil.getIdentifier(parent.getContext(), "layout", "vpon_inread_ad_container"),
								parent, false);
				// The container starts full width but only 1 pixel high and transparent, so it
				// takes no visible space.
				adviewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				adviewContainer.setBackgroundColor(Color.TRANSPARENT);
				
				if (viewCreatedListener != null) {
					viewCreatedListener.noticeViewCreated(adviewContainer);
				}
				return (VH) new AdViewHolder(adviewContainer);
			} else
				return onWrapViewHolder(parent, viewType);
		} else
			return onWrapViewHolder(parent, viewType);
	}

	public abstract VH onWrapViewHolder(ViewGroup parent, int viewType);

	public class AdViewHolder extends RecyclerView.ViewHolder {

		public AdViewHolder(View itemView) {
			super(itemView);
		}
	}

	public final void setViewCreatedListener(PelvarixInReadAd.AdapterViewListener listener) {
		this.viewCreatedListener = listener;
		Logger.debug(LT, "setViewCreatedListener.adPosition : " + adPosition);
	}

	/**
	 * Negative positions other than -999 become 0. getItemCount already includes the ad here, so a
	 * too-large position puts the ad after the last item. For example, with 5 items a request for
	 * 10 gives a count of 6, and the ad goes at 5.
	 */
	public final void setAdPosition(PelvarixAdRequest request) {
		adPosition = request.getAdPosition();
		Logger.info(LT, "setAdPosition("+ adPosition +") invoked!!");
		if ((adPosition < 0) && (adPosition!=-999))
			adPosition = 0;
		adPositionMovedListener = request.getAdPositionMovedListener();

		if (adPosition >= getItemCount()) {
			adPosition = getItemCount() - 1;
		}
		notifyItemInserted(adPosition);
	}

	/**
	 * Items at or after the ad sit one row lower. For example, with the ad at 3, item 5 is adapter
	 * row 6.
	 */
	public final void wrapNotifyItemChanged(int position) {
		if (((adPosition == -999) || (adPosition > position))) {
			notifyItemChanged(position);
		} else
			notifyItemChanged(position + 1);
	}

	/**
	 * An insert before the ad pushes the ad down and tells the listener. An insert at the ad's
	 * index lands after the ad.
	 */
	public final void wrapNotifyItemInserted(int position) {
		if (adPosition != -999) {
			if (adPosition > position) {
				notifyItemInserted(position);
				notifyAdPositionChanged(++adPosition);
				return;
			} else
				position = position + 1;
		}
		notifyItemInserted(position);
	}

	public final void wrapNotifyItemMoved(int fromPosition, int toPosition) {
		if (adPosition == -999) {
			notifyItemMoved(fromPosition, toPosition);
		} else {
			int tmpAdPosition = adPosition;
			if ((fromPosition == adPosition)) {
				if (toPosition > adPosition)
					notifyItemMoved(fromPosition + 1, toPosition + 1);
				if (toPosition < adPosition) {
					notifyItemMoved(fromPosition + 1, toPosition);
					tmpAdPosition = adPosition + 1;
				}
			} 
			
			if (toPosition == adPosition) 	{
				if (fromPosition > adPosition)
					notifyItemMoved(fromPosition + 1, toPosition + 1);
				if (fromPosition < adPosition) {
					notifyItemMoved(fromPosition, toPosition + 1);
					tmpAdPosition = adPosition - 1;
				}
			}
			
			if ((fromPosition < adPosition) && (adPosition < toPosition)) {
				notifyItemMoved(fromPosition, toPosition + 1);
				tmpAdPosition = adPosition - 1;
			}
			if ((fromPosition > adPosition) && (adPosition > toPosition)) {
				notifyItemMoved(fromPosition + 1, toPosition);
				tmpAdPosition = adPosition + 1;
			}
			if ((fromPosition < adPosition) && (toPosition < adPosition)) {
				notifyItemMoved(fromPosition, toPosition);
			}
			if ((fromPosition > adPosition) && (toPosition > adPosition)) {
				notifyItemMoved(fromPosition + 1, toPosition + 1);
			}
			// The listener is told even when the ad did not move.
			adPosition = tmpAdPosition;
			notifyAdPositionChanged(tmpAdPosition);
		}
	}

	/**
	 * A range that spans the ad is split around it. For example, with the ad at 3, items 1 to 4
	 * become rows 1 and 2, then rows 4 and 5 (count 1 + 4 - 3 = 2).
	 */
	public final void wrapNotifyItemRangeChanged(int positionStart,
			int itemCount) {
		if (adPosition == -999 || ((positionStart + itemCount) <= adPosition)) {
			notifyItemRangeChanged(positionStart, itemCount);
		} else if (positionStart >= adPosition) {
			notifyItemRangeChanged(positionStart + 1, itemCount);
		} else {
			notifyItemRangeChanged(positionStart, adPosition - positionStart);
			notifyItemRangeChanged(adPosition + 1, positionStart + itemCount - adPosition);
		}
	}

	public final void wrapNotifyItemRangeInserted(int positionStart,
			int itemCount) {
		int tmpAdPosition = adPosition;
		if (adPosition == -999) {
			notifyItemRangeInserted(positionStart, itemCount);
		} else {
			if (positionStart < adPosition) {
				if ((positionStart + itemCount) <= adPosition) {
					notifyItemRangeInserted(positionStart, itemCount);
					tmpAdPosition = adPosition + itemCount;
				} else { // as one row at a time: all go before the ad
					notifyItemRangeInserted(positionStart, adPosition - positionStart);
					notifyItemRangeInserted(
							adPosition,
							positionStart
									+ itemCount - adPosition);
					tmpAdPosition = adPosition
							+ itemCount;
				}
			} else if (positionStart >= adPosition) {
				notifyItemRangeInserted(positionStart + 1, itemCount);
			}
			adPosition = tmpAdPosition;
			notifyAdPositionChanged(tmpAdPosition);
		}

	}

	public final void wrapNotifyItemRangeRemoved(int positionStart,
			int itemCount) {
		int tmpAdPosition = adPosition;
		if (adPosition == -999) {
			notifyItemRangeRemoved(positionStart, itemCount);
		} else {
			if (positionStart < adPosition) {
				if ((positionStart + itemCount) < adPosition) {
					notifyItemRangeRemoved(positionStart, itemCount);
					tmpAdPosition = adPosition	- itemCount;
				} else {
					notifyItemRangeRemoved(positionStart, adPosition	- positionStart);
					notifyItemRangeRemoved(
							positionStart + 1,
							positionStart
									+ itemCount - adPosition);
					tmpAdPosition = adPosition
							- (adPosition - positionStart);
				}
			} else {
				notifyItemRangeRemoved(positionStart + 1,
						itemCount);
			}
			adPosition = tmpAdPosition;
			notifyAdPositionChanged(tmpAdPosition);
		}

	}

	/**
	 * A removal before the ad pulls the ad up by one. A removal at or after the ad shifts to the
	 * next row, and the ad stays put.
	 */
	public final void wrapNotifyItemRemoved(int position) {
		if (adPosition != -999) {
			if (adPosition > position) { // 正在播放的廣告，位置在被刪除的後
				notifyItemRemoved(position);
				notifyAdPositionChanged(--adPosition);
				return;
			} else
				position = position + 1;
		}
		notifyItemRemoved(position);
	}
}
