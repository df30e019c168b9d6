/*
 * Keeps every row in itemList and shows it through the private adapter. A plain object becomes a
 * normal row bound by the subclass. An AdItem shows the default ad row until its ad arrives, then
 * the native ad row. Each add, remove or replace edits itemList and then redraws the whole list,
 * while an arriving ad or a drag step notifies only the rows it changed. Subclasses implement
 * setItemViewHolder and may override the other hooks; initView must have run before anything
 * touches recyclerView.
 */
package com.evsafen.ui.content;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.ui.R;
import com.evsafen.ui.view.JieUIDefaultAdViewHolder;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.standin.ads.StandInAds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A list content on a RecyclerView. Rows are arbitrary objects, bound by setItemViewHolder, plus
 * ad rows: an ad row shows the default ad row until its native ad arrives, then the native ad.
 */
public abstract class JieUIListContent extends JieUIContent {
    /**
     * These are the adapter's view types. An ad row switches from TYPE_DEFAULT_AD to
     * TYPE_NATIVE_AD once its ad is set, so the row rebinds with a new holder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DEFAULT_AD = 1;
    private static final int TYPE_NATIVE_AD = 2;

    /** Marks an ad row in the item list and keeps its ad once it has arrived. */
    private static final class AdItem {
        /**
         * Null until the ad load answers; the adapter reads it on every bind to pick the row's
         * type.
         */
        StandInAds.Ad ad;
    }

    public RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Rows in display order, with normal items and AdItem markers mixed, so adapter positions
     * index straight into this list and counts include ad rows.
     */
    private final ArrayList<Object> itemList = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private ItemTouchHelper itemTouchHelper;
    /**
     * The touch callback reads this on every long press, so toggling it takes effect without a new
     * helper.
     */
    private boolean longPressDrag = false;

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_list_content;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = view.findViewById(R.id.listRecyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /** The layout of a normal row; it must hold the ids JieUIListItemViewHolder looks up. */
    protected int getItemViewSource() {
        return R.layout.jie_ui_list_item;
    }

    /** Binds the normal row at position. */
    protected abstract void setItemViewHolder(JieUIListItemViewHolder holder, int position);

    /** Hook: a normal row was tapped. */
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
    }

    /** Hook: the ad row at position shows its native ad (already bound to holder). */
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int position) {
    }

    /**
     * Hook: the ad row at position waits for its ad. isExist tells whether the row's ad already
     * exists; rows bind here only while it does not, so it is always false.
     */
    protected void setDefaultAdViewHolder(JieUIDefaultAdViewHolder holder, int position, boolean isExist) {
    }

    /** A long-press drag moved fromHolder onto toHolder: swaps the two rows. */
    protected void swapItemViewHolder(JieUIListItemViewHolder fromHolder, JieUIListItemViewHolder toHolder, int fromIndex, int toIndex) {
        // Swaps the entries in itemList and reports a move instead of redrawing everything, so the
        // dragged row keeps following the finger.
        Collections.swap(itemList, fromIndex, toIndex);
        adapter.notifyItemMoved(fromIndex, toIndex);
    }

    public Object getItem(int position) {
        return itemList.get(position);
    }

    /** The number of rows, ad rows included. */
    public int getItemListSize() {
        return itemList.size();
    }

    public void addItem(Object item) {
        itemList.add(item);
        refreshAllItems();
    }

    public void addAllItems(Collection<?> items) {
        itemList.addAll(items);
        refreshAllItems();
    }

    /** Replaces every row, ad rows too. */
    public void updateAllItems(Collection<?> items) {
        itemList.clear();
        addAllItems(items);
    }

    public void removeAllItems() {
        itemList.clear();
        refreshAllItems();
    }

    public void removeItem(int index) {
        itemList.remove(index);
        refreshAllItems();
    }

    /** Redraws every row. */
    public void refreshAllItems() {
        adapter.notifyDataSetChanged();
    }

    /** Appends an ad row. */
    public void addAdItem() {
        insertAdItem(itemList.size());
    }

    /** Inserts an ad row at position and requests its ad. */
    public void insertAdItem(int position) {
        final AdItem adItem = new AdItem();
        // The row appears at once with the default ad holder, since its ad is still null.
        itemList.add(position, adItem);
        refreshAllItems();
        // When the ad arrives, the callback finds the row by identity because rows may have been
        // added, removed or dragged in the meantime. If the row is gone, indexOf gives -1 and
        // nothing is redrawn.
        StandInAds.load(activity.getString(R.string.nativeId), ad -> {
            adItem.ad = ad;
            int index = itemList.indexOf(adItem);
            if (index >= 0) adapter.notifyItemChanged(index);
        });
    }

    /** Inserts ad rows after the 5th, 15th, 25th ... normal row (one at the end of a shorter list). */
    public void insertRepeatAdItem() {
        if (itemList.isEmpty()) return;
        // Each insert grows the list by one, so stepping by 11 skips ten normal rows plus the new
        // ad row, and the bound rises with the list. With 30 rows, ads go in at 5, 16 and 27,
        // after the 5th, 15th and 25th normal rows. With 3 rows, min(5, 3) puts one ad at the end.
        for (int i = Math.min(5, itemList.size()); i <= itemList.size(); i += 11) {
            insertAdItem(i);
        }
    }

    /** Scrolls so that row index sits in the middle of the list, smoothly when animated. */
    public void scrollToCenter(final int index, final boolean animated) {
        // Posted so it runs after the pending layout, when the RecyclerView's height and children
        // are known.
        recyclerView.post(() -> {
            if (animated) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(activity) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Returns the distance from the row's centre to the box's centre, so the
                        // scroll stops with the row centred. For a box 0..1000 and a row at
                        // 1200..1300, it returns 500 - 1250 = -750.
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }
                };
                scroller.setTargetPosition(index);
                layoutManager.startSmoothScroll(scroller);
            }
            else {
                // The first visible row's height is taken as the target row's height. With no rows
                // shown it is 0, and the target's top lands at mid-height.
                View row = layoutManager.getChildAt(0);
                int rowHeight = row == null ? 0 : row.getHeight();
                // The offset is half the space left around one row: a 1000 px list with 100 px
                // rows gives 450, so the row sits at 450..550.
                layoutManager.scrollToPositionWithOffset(index, (recyclerView.getHeight() - rowHeight) / 2);
            }
        });
    }

    /** Lets a long press drag normal rows up and down; each step calls swapItemViewHolder. */
    public void enableLongPressDrag(boolean enabled) {
        longPressDrag = enabled;
        // The helper is created and attached only on the first call; later calls only change
        // longPressDrag.
        if (itemTouchHelper != null) return;
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // Only normal rows get drag flags, so an ad row never starts a drag and from in
                // onMove is always a normal row. No swipe flags are given.
                int drag = holder instanceof JieUIListItemViewHolder ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                return makeMovementFlags(drag, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return longPressDrag;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // A move onto an ad row is refused, so itemList and the rows stay as they are.
                if (!(to instanceof JieUIListItemViewHolder)) return false;
                // Positions are read now rather than at bind time, because earlier swaps have
                // moved the holders since then.
                swapItemViewHolder((JieUIListItemViewHolder) from, (JieUIListItemViewHolder) to, from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // Swiping is not enabled (no swipe flags), so this is never called.
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /** Feeds the rows to the RecyclerView, one holder type per kind of row. */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = itemList.get(position);
            // Anything that is not an AdItem, null included, is a normal row and goes to
            // setItemViewHolder.
            if (!(item instanceof AdItem)) return TYPE_ITEM;
            return ((AdItem) item).ad == null ? TYPE_DEFAULT_AD : TYPE_NATIVE_AD;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Ad holders come from their own factories; only normal rows use getItemViewSource and
            // get a click listener.
            if (viewType == TYPE_DEFAULT_AD) return JieUIDefaultAdViewHolder.create(parent);
            if (viewType == TYPE_NATIVE_AD) return JieUINativeAdViewHolder.create(parent);
            final JieUIListItemViewHolder holder = new JieUIListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemViewSource(), parent, false));
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, not when the holder is created, because one
                // holder is reused for many rows. NO_POSITION, for a row being removed or not yet
                // laid out, skips the hook.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) clickItemViewHolder(holder, position);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder type follows getItemViewType, so a native ad holder always sits on an
            // AdItem whose ad is set, which the casts below rely on. The native holder binds the
            // ad before the subclass hook sees it.
            if (holder instanceof JieUIListItemViewHolder) {
                setItemViewHolder((JieUIListItemViewHolder) holder, position);
            }
            else if (holder instanceof JieUINativeAdViewHolder) {
                ((JieUINativeAdViewHolder) holder).bind(((AdItem) itemList.get(position)).ad);
                setNativeAdViewHolder((JieUINativeAdViewHolder) holder, position);
            }
            else {
                setDefaultAdViewHolder((JieUIDefaultAdViewHolder) holder, position, false);
            }
        }
    }
}
