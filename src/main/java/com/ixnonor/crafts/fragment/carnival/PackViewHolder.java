/*
 * Holds the views of one pack card, looked up once by id when the holder is created so PackAdapter
 * can fill them on each bind. Both card layouts PackAdapter inflates need these ids, or the fields
 * stay null.
 */
package com.ixnonor.crafts.fragment.carnival;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.yogatraining.R;

public class PackViewHolder extends RecyclerView.ViewHolder {
    TextView nameText, timeText;
    ImageView imageView, purchaseBadge;
    CardView cardView;
    public PackViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.subImageView);
        purchaseBadge = itemView.findViewById(R.id.subPurchaseImageView);
        timeText = itemView.findViewById(R.id.timeTextView);
        nameText = itemView.findViewById(R.id.subImageCardNameText);
        cardView = itemView.findViewById(R.id.subSetCardView);
    }
}
