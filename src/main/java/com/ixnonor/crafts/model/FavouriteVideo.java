/*
 * A plain holder that Gson fills from the saved favourites JSON by field name; the thumbnail can
 * be set but not read back here.
 */
package com.ixnonor.crafts.model;

/** A favourite video, saved with its id, title and thumbnail URL. */
public class FavouriteVideo {
    private String id, title, thumbnail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
