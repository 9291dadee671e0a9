package com.syrimex.flow.rest.tag;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Lists tags a page at a time, by offset and limit.
 */
public interface TagAssignationListRequest {

    /**
     * The leading slash resolves against the host root and drops any path in the base URL.
     */
    @GET("/tags?offset={offset}&limit={limit}")
    Call<TagAssignationListResponse> getList(@Path("offset") int offset, @Path("limit") int limit);
}
