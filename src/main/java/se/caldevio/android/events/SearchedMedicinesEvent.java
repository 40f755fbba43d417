/*
 * Medicine search event that keeps the search key alongside the state. medicines stays null unless
 * the three-argument constructor gives it, and foundMedicines is true only for a non-null,
 * non-empty list.
 */
package se.caldevio.android.events;

import java.util.ArrayList;

import se.caldevio.android.model.Medicine;

public class SearchedMedicinesEvent extends StateEvent {
    private ArrayList<Medicine> medicines = null;
    private String searchKey = null;

    public SearchedMedicinesEvent(String searchKey, State state) {
        super(state);

        this.searchKey = searchKey;
    }

    public SearchedMedicinesEvent(String searchKey, State state, ArrayList<Medicine> medicines) {
        super(state);

        this.searchKey = searchKey;
        this.medicines = medicines;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public ArrayList<Medicine> getMedicines() {
        return medicines;
    }

    public boolean foundMedicines() {
        return medicines != null && medicines.size() > 0;
    }
}
