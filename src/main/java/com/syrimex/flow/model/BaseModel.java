package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

/**
 * Common id holder of the server models. The id is boxed: a reply without an id leaves it null.
 */
public class BaseModel {
    @Expose
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
