/*
 * Stand-in for the pre-AndroidX support library's RecyclerView types (android.support.v7.widget),
 * which no package registry serves any more and which swipelayout 1.2.0's RecyclerSwipeAdapter
 * extends: Adapter and ViewHolder under the old names, handed on to
 * androidx.recyclerview.widget.RecyclerView's.
 */
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

public final class RecyclerView {

    private RecyclerView() {
    }

    public abstract static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {

        public Adapter() {
        }

        @Override
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        @Override
        public abstract void onBindViewHolder(VH holder, int position);
    }
}
