/*
 * Pairs a category title with its list of workout packs; the list is stored and returned as the
 * same object, not copied.
 */
package com.ixnonor.crafts.fragment.carnival;

import java.util.ArrayList;

public class PackCategory {
    private String name;
    private ArrayList<WorkoutPack>packs;

    public PackCategory(String name, ArrayList<WorkoutPack> packs) {
        this.name = name;
        this.packs = packs;
    }

    public String getName() {
        return name;
    }

    public ArrayList<WorkoutPack> getPacks() {
        return packs;
    }
}
