/*
 * Defines how the login screen and its presenter talk: the presenter gets credentials through
 * `doLogin`. The view exposes success, two snackbar error forms, field validation and a progress
 * dialog toggle.
 */
package com.syrimex.flow.authentication;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;

class LoginContract {

    public interface View extends BaseView<Presenter> {

        void loginSuccessfully();
        /**
         * The int overload takes a string resource ID; the String overload takes literal text.
         */
        void showErrorMessageInSnackBar(int message);
        void showErrorMessageInSnackBar(String message);
        boolean validateUser();
        boolean validatePassword();
        void showProgressDialog(boolean status);

    }

    public interface Presenter extends BasePresenter {

        void doLogin(Context context, String username, String password);

    }

}
