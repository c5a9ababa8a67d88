package com.gartefen.adapters;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the section header of the topmost visible row pinned at the top of the list. The next
 * header pushes it up as it arrives. The adapter says which view types are headers.
 */
public class PinnedSectionDecoration extends RecyclerView.ItemDecoration {

    public interface PinnedHeaderAdapter {
        boolean isPinnedViewType(int viewType);
    }

    // One header holder per list, rebound to the current section on each draw.
    private RecyclerView.ViewHolder header;

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int section = first;
        while (section >= 0 && !pinned.isPinnedViewType(adapter.getItemViewType(section))) {
            section--;
        }
        if (section < 0) {
            return;
        }
        View headerView = bindHeader(parent, adapter, section);

        // The next header on screen pushes the pinned one up once it reaches it.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && pinned.isPinnedViewType(adapter.getItemViewType(position))) {
                offset = Math.min(0, child.getTop() - headerView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), offset);
        headerView.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (header == null || header.getItemViewType() != viewType) {
            header = adapter.createViewHolder(parent, viewType);
        }
        adapter.bindViewHolder(header, position);
        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /**
     * All instances are equal, so removeItemDecoration(new PinnedSectionDecoration()) removes the
     * one a list has.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof PinnedSectionDecoration;
    }

    @Override
    public int hashCode() {
        return PinnedSectionDecoration.class.hashCode();
    }
}
