/*
 * Wraps a LinkedHashMap, so a re-added key keeps its first position while its video is replaced;
 * membership and removal go by key alone.
 */
package com.ixnonor.crafts.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The user's favourite videos by key, in the order they were added. */
public class Favourites {
    private final LinkedHashMap<String, FavouriteVideo> videos = new LinkedHashMap<>();

    public boolean isFavourite(String key) {
        return videos.containsKey(key);
    }

    public void addFavourite(String key, FavouriteVideo video) {
        videos.put(key, video);
    }

    public void removeFavourite(String key, FavouriteVideo video) {
        videos.remove(key);
    }

    public ArrayList<FavouriteVideo> getFavourites() {
        // Returns a copy, so changing the returned list leaves the map alone.
        return new ArrayList<>(videos.values());
    }
}
