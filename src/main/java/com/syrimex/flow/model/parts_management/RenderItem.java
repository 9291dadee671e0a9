package com.syrimex.flow.model.parts_management;

/**
 * One checkable option of what a part cell shows: its label, the preference key that stores it
 * and whether it is on.
 */
public class RenderItem {

    private String name;
    private String prefKey;
    private boolean checked;

    public RenderItem(String name, String prefKey, boolean checked) {
        this.name = name;
        this.prefKey = prefKey;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
