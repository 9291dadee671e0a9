/*
 * Mock source for tag assignation lists: the name argument is used as the JSON text, parsed into a
 * TagAssignationListResponse and returned as a Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.tag.TagAssignationListResponse;

import retrofit2.Call;

public class TagListLocal extends BaseMockRequest<TagAssignationListResponse, BaseCall> {

    public TagListLocal(Context context, String name) {
        super(context, name, TagAssignationListResponse.class, BaseCall.class);
    }

    @Override
    public Call<TagAssignationListResponse> getFromLocalJson() {
        return getResponse();
    }

}
