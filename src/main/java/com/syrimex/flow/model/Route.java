/*
 * Route summary for display and selection: counts of requested, critical, overdue, needed,
 * needed-soon and total items, plus a name, an id and a selected flag. The counts are boxed and
 * start null, so callers must handle null before doing arithmetic. Nothing here derives total from
 * the other counts.
 */
package com.syrimex.flow.model;

public class Route extends BaseModel {

    private Integer requested;
    private Integer critical;
    private Integer overDue;
    private Integer needed;
    private Integer neededSoon;
    private String name;
    private Integer routeId;
    /**
     * Primitive, so it starts false and can never be null, unlike the counts.
     */
    private boolean selected;
    private Integer total;

    public Integer getRequested() {
        return requested;
    }

    public void setRequested(Integer requested) {
        this.requested = requested;
    }

    public Integer getCritical() {
        return critical;
    }

    public void setCritical(Integer critical) {
        this.critical = critical;
    }

    public Integer getOverDue() {
        return overDue;
    }

    public void setOverDue(Integer overDue) {
        this.overDue = overDue;
    }

    public Integer getNeeded() {
        return needed;
    }

    public void setNeeded(Integer needed) {
        this.needed = needed;
    }

    public Integer getNeededSoon() {
        return neededSoon;
    }

    public void setNeededSoon(Integer neededSoon) {
        this.neededSoon = neededSoon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
