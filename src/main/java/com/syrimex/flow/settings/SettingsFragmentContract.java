/*
 * Pairs the settings view and presenter: the presenter stores the address and inactivity time or
 * checks reachability, then reports back through the view callback that matches the outcome.
 */
package com.syrimex.flow.settings;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;

public class SettingsFragmentContract
{
    public interface View extends BaseView<Presenter> {
        void ServerAddressSaved();

        void SavingServerAddressError();

        void ServerAddressInvalid();

        void ShowCurrentServerAddress(String serverAddress);

        void showCurrentTimeInactive(String timeInactive);

        void ValidateServer(boolean reachable);
    }


    public interface Presenter extends BasePresenter {
        void StoreServerAddress(Context context, String serverAddress, String timeInactive);
        void ValidateServer(Context context, String serverAddress);
    }
}
