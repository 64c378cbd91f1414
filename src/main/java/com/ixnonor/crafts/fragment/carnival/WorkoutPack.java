/*
 * Carries the display data for one pack card: name, image URL, level and total time in seconds,
 * which PackAdapter shows as minutes or seconds. Values are set once in the constructor.
 */
package com.ixnonor.crafts.fragment.carnival;

public class WorkoutPack {
    private String name, imageUrl, level;
    private int totalTime;

    public WorkoutPack(String name, String imageUrl, int totalTime, String intensity, String level, String goodFor, String workouts) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.totalTime = totalTime;
        this.level = level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getTotalTime() {
        return totalTime;
    }
}
