/*
 * Loads the tag list for a TagAssignationContract.View and sends the outcome to the view's list
 * states. getTags and search take the same path: reset the screen, then, when the inherited
 * localTest flag is set, read tags_200_ok.json from assets through TagListLocal. The result comes
 * back asynchronously through a Retrofit callback.
 */
package com.syrimex.flow.tag;

import android.content.Context;

import com.syrimex.flow.BasicPresenter;
import com.syrimex.flow.instrumentation.JsonLocalUtils;
import com.syrimex.flow.model.Tag;
import com.syrimex.flow.rest.local.TagListLocal;
import com.syrimex.flow.rest.tag.TagAssignationListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagAssignationPresenter extends BasicPresenter implements TagAssignationContract.Presenter {

    private TagAssignationContract.View view;


    public TagAssignationPresenter(TagAssignationContract.View view) {
        this.view = view;
        // Because it registers itself here, creating the presenter is all the view needs to do to
        // wire it.
        this.view.setPresenter(this);
    }


    @Override
    public void start(Context applicationContext) {

    }

    @Override
    public void tagSelected(Tag selectedObject) {

    }

    @Override
    public void getTags(Context context) {
        view.resetScreen();
        // Without localTest nothing is requested, and the view stays in the reset state with its
        // progress spinner showing.
        if (localTest) {
            fakeRequestWithLocalJson(context);
        }

    }

    @Override
    public void search(Context context, String textToFilter, String parentId) {
        view.resetScreen();
        if (localTest) {
            fakeRequestWithLocalJson(context);
        }

    }

    private void fakeRequestWithLocalJson(Context context) {
        view.resetScreen();
        new TagListLocal(context, JsonLocalUtils.loadJSONFromAsset(context, "tags_200_ok.json")).getFromLocalJson().enqueue(new Callback<TagAssignationListResponse>() {
            @Override
            public void onResponse(Call<TagAssignationListResponse> call, Response<TagAssignationListResponse> response) {

                TagAssignationListResponse data = response.body();
                // The empty state is shown only when getFrom() is 0 and the list is empty. An
                // empty list with any other getFrom() value goes to addItems instead, which leaves
                // the existing items in place.
                if (data.getFrom() == 0 && data.getData().isEmpty()) {
                    if (view.isActive()) {
                        view.showEmptyItems();
                    }
                } else {
                    if (view.isActive()) {
                        view.addItems(data.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<TagAssignationListResponse> call, Throwable t) {
                // Any failure the call reports ends in the generic error toast.
                if (view.isActive()) {
                    view.showUnexpectedError();
                }
            }

        });
    }

    @Override
    public void scanTagCode(String epc) {

    }
}
