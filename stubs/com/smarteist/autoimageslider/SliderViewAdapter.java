// Stand-in for Auto Image Slider's SliderViewAdapter (stubs/): pages for a SliderView, made and
// bound through a ViewHolder; notifyDataSetChanged() makes the slider show its page again.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    private VH holder;
    private Runnable observer;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    /** Set by the SliderView that shows this adapter. */
    void setObserver(Runnable observer) {
        this.observer = observer;
    }

    /** The page at position: one holder, made on first use and bound again for each page. */
    View pageView(ViewGroup parent, int position) {
        if (holder == null) {
            holder = onCreateViewHolder(parent);
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
