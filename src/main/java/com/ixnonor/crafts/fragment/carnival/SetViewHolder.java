/*
 * Holds one category row's title view and its inner pack list, both found by id once per holder;
 * SetListAdapter looks the list up again when binding.
 */
package com.ixnonor.crafts.fragment.carnival;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.yogatraining.R;

public class SetViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    RecyclerView workoutList;

    public SetViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.mainSetTextView);
        this.workoutList = itemView.findViewById(R.id.workoutRecyclerView);
    }

}
