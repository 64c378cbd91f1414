/*
 * Shows the vertical list of categories. Each row gets the category name as its title and a
 * horizontal RecyclerView filled by a new PackAdapter over that category's packs. The row view
 * passes from onBindViewHolder to bindInnerList through the shared inflatedView field, so
 * bindInnerList works on whichever row was set last.
 */
package com.ixnonor.crafts.fragment.carnival;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.yogatraining.R;

import java.util.ArrayList;

public class SetListAdapter extends RecyclerView.Adapter<SetViewHolder> {
    Context context;
    Activity activity;
    ArrayList<PackCategory> categories;
    private RecyclerView innerRecyclerView;
    private LinearLayoutManager innerLayoutManager;

    /**
     * Set to the newest view in onCreateViewHolder, then to the bound holder's view in
     * onBindViewHolder. bindInnerList reads it and must run right after it is set.
     */
    View inflatedView;

    public SetListAdapter(Context context, Activity activity, ArrayList<PackCategory> categories) {
        this.context = context;
        this.activity = activity;
        this.categories = categories;
        Log.d("loadWebview", "size: "+categories.size());
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(SetViewHolder holder, int position) {
        holder.titleView.setText(categories.get(position).getName());
        // Bind the inner list of this holder, also when it is recycled.
        inflatedView = holder.itemView;
        bindInnerList(position);
    }

    @Override
    public SetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.yoga_mainset, parent, false);
        return new SetViewHolder(inflatedView);
    }
    /**
     * Rebuilds the inner list from scratch on every bind: a new horizontal LinearLayoutManager and
     * a new PackAdapter replace whatever a recycled row held.
     */
    public void bindInnerList(int position) {
        this.innerRecyclerView = this.inflatedView.findViewById(R.id.workoutRecyclerView);
        this.innerRecyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen pack cards per row before they are recycled.
        this.innerRecyclerView.setItemViewCacheSize(20);
        this.innerRecyclerView.setDrawingCacheEnabled(true);
        this.innerRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.innerLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        this.innerRecyclerView.setLayoutManager(this.innerLayoutManager);

        PackAdapter adapter = new PackAdapter(this.context, this.categories.get(position).getPacks(), position);
        innerRecyclerView.setAdapter(adapter);
    }
}
