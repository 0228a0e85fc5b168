/*
 * Wraps a view as a plain RecyclerView row; view type 0 marks placeholders.
 */
package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE_PLACEHOLDER = 0;

    public PlaceholderViewHolder(View view) {
        super(view);
    }
}
