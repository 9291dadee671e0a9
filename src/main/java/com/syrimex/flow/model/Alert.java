package com.syrimex.flow.model;

/**
 * An alert row that can be checked in the alerts list.
 */
public class Alert {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
