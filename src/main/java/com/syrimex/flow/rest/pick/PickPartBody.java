/*
 * The id goes out twice: as the numeric id field and, as text such as "17", through the
 * BasePostRequest constructor.
 */
package com.syrimex.flow.rest.pick;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BasePostRequest;

public class PickPartBody extends BasePostRequest {
    @SerializedName("id")
    public int id;

    public PickPartBody(String userName, int id) {
        super(userName, "" + id);
        this.id = id;
    }
}
