package com.syrimex.flow.rest.tag;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit GET for a page of tags given by offset and limit. The leading slash makes the path
 * resolve from the host root.
 */
public interface TagAssignationListRequest {

    @GET("/tags")
    Call<TagAssignationListResponse> getList(@Query("offset") int offset, @Query("limit") int limit);
}
