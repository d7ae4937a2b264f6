/*
 * Feeds a RecyclerView from a list of section maps, each holding an optional "header" map and a
 * "rows" list of row maps. extractItems flattens the sections into adapter positions and gives
 * each displayable item a view-type number. The adapter is built with this object and reads
 * counts, view types, holders and bound data from it. Selection changes travel as "selectedItem"
 * and "unselectedItem" messages through handleMessage, and any other message goes to the
 * superclass. synchronizeViewModel rebuilds the positions and then redraws every row.
 */
package com.jallafen.android.common.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.RecycleViewAdapterDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.views.ItemView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionDataSource extends ScreenDataSource implements RecycleViewAdapterDelegate {
	/**
	 * Each section's "rows" list is iterated without a null check in extractItems, so every
	 * section needs one, even if it is empty.
	 */
	protected List<Map<String, Object>> sections;
	protected RecycleViewAdapter adapter;
	protected RecyclerView collectionView;

	/**
	 * Starts at NO_POSITION and is changed only inside handleMessage.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;

	/**
	 * Taken from the RecyclerView passed to the constructor; setCollectionView does not replace
	 * it, so reflected views keep using that first view's context.
	 */
	private WeakReference<Context> contextRef;

	// A map of positions => objects that will be shown
	private HashMap<Integer, Map<String, Object>> adapterPositionViewModelMap = new HashMap<>();
	/**
	 * Maps a view key to its view-type number; indexToItemMap is the reverse. A key is either one
	 * ItemView instance or an ItemView class, so rows typed A, A, instance v, B get 0, 0, 1, 2
	 * when both maps start empty.
	 */
	private HashMap<Object, Integer> itemToIndexMap = new HashMap<>();
	/**
	 * Survives each extractItems pass; only the position map is rebuilt, so numbers already given
	 * out stay valid.
	 */
	private HashMap<Integer, Object> indexToItemMap = new HashMap<>();

	protected Set<ItemView> itemViews;

	public CollectionDataSource(
		RecyclerView collectionView,
		ScreenDataSourceDelegate dataSourceDelegate,
		MessageDelegate messageDelegate) {

		super(dataSourceDelegate, messageDelegate);

		sections = new ArrayList<>();
		itemViews = new HashSet<>();
		adapter = new RecycleViewAdapter(this);

		this.collectionView = collectionView;

		this.contextRef = new WeakReference<>(collectionView.getContext());

		// Called from the constructor, so a subclass's configureCollectionLayout runs before that
		// subclass's own field initialisers and constructor body.
		configureCollectionView();
	}

	public void setCollectionView(RecyclerView listView) {
		this.collectionView = listView;
		configureCollectionView();
	}

	protected void configureCollectionView() {
		configureCollectionLayout();
		// The layout is configured before the adapter is attached.
		collectionView.setAdapter(adapter);
	}

	protected abstract void configureCollectionLayout();

	protected Context getContext() {
		return contextRef.get();
	}

	public Set<ItemView> getItemViews() {
		return itemViews;
	}

	/**
	 * Does not assign the field directly; the position is turned into a string message so that
	 * handleMessage applies its redraw rules. NO_POSITION becomes an unselect.
	 */
	public void setSelectedPosition(int selectedPosition) {
		if (selectedPosition == RecyclerView.NO_POSITION) {
			handleMessage("unselectedItem", "");
		} else {
			handleMessage("selectedItem", "" + selectedPosition);
		}
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	// <editor-fold desc="Data Manipulation">
	public void generateViewModel() {
		// When data cannot be shown, the earlier position map is left as it is.
		if (!canShowData()) {
			return;
		}

		extractItems();
	}

	public void synchronizeViewModel() {
		generateViewModel();
		adapter.notifyDataSetChanged();
	}

	// </editor-fold>

	// <editor-fold desc="RecycleViewAdapterDelegate">
	public int getItemViewType(int position) {
		// An explicit "view" instance takes precedence over the "type" class when choosing the
		// view-type number.
		Map<String, Object> item = getSectionDataItem(position);
		Object view = item.get("view");
		if (view != null) return itemToIndexMap.get(view);

		Object type = item.get("type");
		return  itemToIndexMap.get(type);
	}

	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Turns the view-type number back into either a ready ItemView instance or a class to
		// instantiate.
		Object item = indexToItemMap.get(viewType);

		if (item instanceof ItemView) {
			ItemView view = (ItemView) item;

			itemViews.add(view);

			ItemViewHolder viewHolder = new ItemViewHolder(view);
			// The holder wraps one specific instance that was supplied with the row, so it is kept
			// out of the recycle pool.
			viewHolder.setIsRecyclable(false);

			return viewHolder;
		} else {
			try {
				// A class key must have a public (Context, MessageDelegate) constructor; this data
				// source is passed as the second argument.
				Class<? extends ItemView> viewClass = (Class<? extends ItemView>) item;
				Constructor<? extends ItemView> constructor =
					viewClass.getConstructor(Context.class, MessageDelegate.class);

				ItemView view = constructor.newInstance(this.getContext(), this);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

				itemViews.add(view);

				return new ItemViewHolder(view);
			} catch (Exception e) {
				Log.e("ScreenDataSource", "" + e.getMessage());
				Log.e("ScreenDataSource", "" + Log.getStackTraceString(e));
			}
		}
		// Reached only when reflection fails; the error is logged and no holder is produced.
		return null;
	}

	public void onBindViewHolder(ItemViewHolder holder, int position) {
		final Map<String, Object> rowItem = getSectionDataItem(position);

		holder.setData(rowItem);
		// Toggle selection
		holder.itemView.setSelected(position == selectedPosition);

		// The listener is replaced on every bind. A click with a "message" sends the row's
		// "payload", or the whole row map when there is no payload; rows without a message ignore
		// clicks.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String message = (String) rowItem.get("message");
				Object payload = rowItem.get("payload");

				if (message != null) {
					if (payload != null) {
						handleMessage(message, payload);
					} else {
						handleMessage(message, rowItem);
					}
				}
			}
		});
	};

	public int getItemCount() {
		if (!canShowData()) return 0;

		// Null only if a subclass clears the map; before the first extract it is an empty map,
		// giving 0.
		if (adapterPositionViewModelMap == null) return 0;

		return adapterPositionViewModelMap.size();
	}
	// </editor-fold>

	// <editor-fold desc="Message Handling">
	public void handleMessage(String message, final Object payload) {
		if (message.equals("selectedItem")) {
			// The payload must be a decimal string, for example "3" becomes 3; any other string
			// throws NumberFormatException.
			final Integer selectedPosition = new Integer((String) payload);

			// A repeated position or NO_POSITION is ignored. The old row is redrawn, then the new
			// one, so onBindViewHolder clears one highlight and sets the other.
			if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition != this.selectedPosition) {
				adapter.notifyItemChanged(this.selectedPosition);
				this.selectedPosition = selectedPosition.intValue();
				adapter.notifyItemChanged(this.selectedPosition);
			}

		} else if (message.equals("unselectedItem")) {
			// The previously selected row is redrawn before the field is cleared, so its highlight
			// goes away.
			adapter.notifyItemChanged(this.selectedPosition);
			this.selectedPosition = RecyclerView.NO_POSITION;
			adapter.notifyItemChanged(RecyclerView.NO_POSITION);
		} else {
			super.handleMessage(message, payload);
		}
	}
	// </editor-fold>

	// <editor-fold desc="Items">

	protected void extractItems() {

		// Headers take a position before their rows. A section with a header and 2 rows, followed
		// by a headerless section with 1 row, gives header 0, rows 1 and 2, then row 3.
		adapterPositionViewModelMap = new HashMap<>();

		// New type numbers continue from the existing count, so no number already in use is handed
		// out again.
		int itemCount = indexToItemMap.size();
		int adapterPosition = 0;

		for (Map<String, Object> section : sections) {
			Map<String, Object> header = (Map<String, Object>) section.get("header");
			if (header != null) {
				adapterPositionViewModelMap.put(adapterPosition++, header);

				ItemView headerView = (ItemView) header.get("view");
				Class<? extends ItemView> headerViewType = (Class<? extends ItemView>) header.get("type");

				if (headerView != null) {
					// An instance key is given a fresh number on every pass, even when it was
					// registered before.
					itemToIndexMap.put(headerView, itemCount);
					indexToItemMap.put(itemCount, headerView);
					itemCount += 1;
				} else if (headerViewType != null && itemToIndexMap.get(headerViewType) == null) {
					itemToIndexMap.put(headerViewType, itemCount);
					indexToItemMap.put(itemCount, headerViewType);
					itemCount += 1;
				}
			}

			List<Map<String, Object>> rows = (List<Map<String, Object>>) section.get("rows");
			for (Map<String, Object> row : rows) {
				adapterPositionViewModelMap.put(adapterPosition++, row);

				ItemView view = (ItemView) row.get("view");
				Class<? extends ItemView> viewType = (Class<? extends ItemView>) row.get("type");

				// Handling ItemView instances vs Classes is different.
				if (view != null) {
					itemToIndexMap.put(view, itemCount);
					indexToItemMap.put(itemCount, view);
					(itemCount) += 1;
				} else if (viewType != null && itemToIndexMap.get(viewType) == null) {
					itemToIndexMap.put(viewType, itemCount);
					indexToItemMap.put(itemCount, viewType);
					itemCount += 1;
				}
			}
		}
	}

	public Map<String, Object> getSectionDataItem(int position) {
		// Returns null for a position the last extract did not fill.
		return adapterPositionViewModelMap.get(position);
	}
	// </editor-fold>
}
