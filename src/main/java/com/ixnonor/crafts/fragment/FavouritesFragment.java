/*
 * Shows one row per saved favourite with its title, in saved order, using the platform's simple
 * list item layout.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import com.ixnonor.crafts.AppUtils;
import com.ixnonor.crafts.model.FavouriteVideo;

import java.util.ArrayList;

/** The favourites screen: the titles of the favourites as they are saved when it opens. */
public class FavouritesFragment extends ListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> titles = new ArrayList<>();
        // A fresh AppUtils rereads the settings file, so favourites saved since the activity
        // started appear here. It also resets the static country and context in AppUtils.
        for (FavouriteVideo video : new AppUtils(requireActivity(), null, null).favourites.getFavourites()) {
            titles.add(video.getTitle());
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
    }
}
