/*
 * Fills one horizontal row of workout pack cards. Each WorkoutPack becomes a PackViewHolder
 * showing its name, its duration with its level, and an image loaded by Glide. Tapping a card
 * opens SecondMainActivity with the pack name as the "category" extra. SetListAdapter builds a new
 * instance each time it binds a category row, so the holder counter starts at zero for every row.
 */
package com.ixnonor.crafts.fragment.carnival;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.yogatraining.R;

import java.util.ArrayList;

public class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {
    Context context;
    ArrayList<WorkoutPack> workouts;
    int createdHolders = 0;
    public PackAdapter(Context context, ArrayList<WorkoutPack> workouts, int position) {
        this.context = context;
        this.workouts = workouts;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return workouts.size();
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, final int position) {
        try {
            holder.nameText.setText(workouts.get(position).getName());
            // Total time is read as seconds. For 150, integer division shows "2 min, " plus the
            // level and drops the remaining 30 s. For 45, the else branch shows "45 sec, ". Any
            // value below 60, negatives included, takes the seconds branch, where % 60 leaves it
            // unchanged.
            if (workouts.get(position).getTotalTime() >= 60) {
                holder.timeText.setText((workouts.get(position).getTotalTime()/60) + " min, "+workouts.get(position).getLevel());
            }else {
                holder.timeText.setText((workouts.get(position).getTotalTime()%60) + " sec, "+workouts.get(position).getLevel());
            }
            Glide.with(holder.imageView).load(workouts.get(position).getImageUrl())
                    .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(holder.imageView);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The listener is replaced on every bind, so a recycled card opens the pack at its newly
        // bound position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, SecondMainActivity.class);
                    intent.putExtra("playerYogafragment", true);
                    intent.putExtra("category", workouts.get(position).getName());
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // getItemViewType is not overridden, so viewType is always the default 0, and the layout
        // is picked by the counter instead.
        Log.d("viewtype", ""+viewType);
        // Only the first holder created uses the end layout.
        if(createdHolders++ == 0)
            v = LayoutInflater.from(context).inflate(R.layout.yoga_subset_end, parent, false);
        else
            v = LayoutInflater.from(context).inflate(R.layout.yoga_subset, parent, false);
        return new PackViewHolder(v);
    }
}
