/*
 * Checks a typed username and password, sends them to the authentication endpoint through
 * Retrofit, and reacts to the reply. doLogin trims the input, runs the view's own checks and then
 * local length and character rules, and only then shows progress and calls doRequestLogin. That
 * call is queued asynchronously. A successful reply is copied into preferences (user settings,
 * feature values, validation flags, scan prefixes and the session token) before the view is told
 * the login worked. Failed replies, thrown exceptions and transport failures each become a
 * snackbar message on the shared view.
 */
package com.syrimex.flow.authentication;

import android.content.Context;

import com.syrimex.flow.BasicPresenter;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.NetworkHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.authentication.AuthenticationRequest;
import com.syrimex.flow.rest.authentication.AuthenticationRequestData;
import com.syrimex.flow.rest.authentication.AuthenticationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Presenter half of the login contract; it keeps no state of its own besides the view it drives.
 */
class LoginPresenter extends BasicPresenter implements LoginContract.Presenter {

    /**
     * The single view every callback reports to, including callbacks that run after the request
     * returns.
     */
    private LoginContract.View view;

    /**
     * Registers this presenter with the view at construction, so the view can call doLogin as soon
     * as the presenter exists.
     */
    LoginPresenter(LoginContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Nothing needs preparing before a login, so start is intentionally empty.
     */
    @Override
    public void start(Context context) {
    }

    /**
     * Runs the checks from cheapest to most specific, so each attempt shows at most one error and
     * only input that passes every check reaches the network.
     */
    @Override
    public void doLogin(Context context, String user, String password) {
        // Trimming first means the length and symbol checks, and the request, never see leading or
        // trailing spaces; " bob " is sent as "bob".
        String userName = user.trim();
        String userPassword = password.trim();

        // The view's own field checks come first and short-circuit, so the password check is
        // skipped when the user check fails; on a false result this method shows nothing itself.
        if (view.validateUser() && view.validatePassword()) {
            // The username needs at least three characters, and neither field may contain anything
            // but ASCII letters and digits; failing any of these three conditions leads to the
            // else branch below.
            if (userName.length() > 2 && !stringContainsSymbols(userName) && !stringContainsSymbols(userPassword)) {
                // The password needs at least four characters: "pass" passes, "abc" gets the
                // short-password message.
                if (userPassword.length() > 3) {
                    // Progress is shown before the request is queued because the reply arrives
                    // later in a callback.
                    view.showProgressDialog(true);
                    doRequestLogin(context, userName, userPassword);
                } else {
                    // Reached only after the username and symbol checks have passed.
                    view.showErrorMessageInSnackBar(R.string.password_short);
                }
            } else {
                // Shown for a username under three characters and also for a symbol in either
                // field, since all three conditions share this branch.
                view.showErrorMessageInSnackBar(R.string.username_too_short);
            }
        }
    }

    /**
     * Returns true as soon as a character is neither A–Z nor 0–9 after upper-casing; an empty
     * string has no characters, so it returns false.
     */
    private boolean stringContainsSymbols(String string) {
        // Upper-casing lets one range cover both letter cases: "ab_1" becomes "AB_1", where '_'
        // fails the test. Accented letters end up outside A–Z and count as symbols.
        string = string.toUpperCase();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if( !(('A' <= c && c <= 'Z') || ('0' <= c && c <= '9'))){
                //not a letter or number
                return true;
            }
        }

        // Every character was a letter or digit.
        return false;
    }


    /**
     * Builds the request, attaches a callback that handles both outcomes, and queues the call. The
     * method returns at once, and all result handling happens in the callback.
     */
    private void doRequestLogin(final Context context, String user, String password) {
        // The shared Retrofit instance comes from RestFlow, so the base URL and client settings
        // are whatever it was built with for this context.
        Retrofit restFlow = RestFlow.getInstance(context);
        AuthenticationRequest authenticationRequest = restFlow.create(AuthenticationRequest.class);

        AuthenticationRequestData authenticationRequestData = new AuthenticationRequestData(user, password);
        // The username and password are wrapped in one request object, which becomes the body of
        // the authenticate call.
        final Call<AuthenticationResponse> call =  authenticationRequest.authenticate(authenticationRequestData);

        // Context and view are captured by this anonymous callback and used after the request
        // finishes, whether or not the screen is still showing.
        final Callback<AuthenticationResponse> callback = new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {

                // Retrofit gives a null body when the HTTP status is not successful or the body is
                // empty, so the success check below tests for null first.
                AuthenticationResponse authenticationResponse = response.body();

                // The try covers the whole reply handling, so any exception while reading the
                // response or writing preferences becomes the generic unexpected-error snackbar.
                try {

                    // Only a present body whose success flag is true counts as a login; everything
                    // else goes to the else branch.
                    if (authenticationResponse != null && authenticationResponse.getSuccess()) {

                        // Each write copies a server value under a fixed preference key, so other
                        // screens can read it later by that exact key; renaming a key here breaks
                        // those readers.
                        PreferencesHelper.putString("username", authenticationResponse.getUserName(), context);
                        PreferencesHelper.putInt("max_sixe", authenticationResponse.getMaxItemAllowedPerPage(), context);
                        PreferencesHelper.putString("MobileModule", authenticationResponse.getMobileModule(), context);
                        PreferencesHelper.putString("MobileAsset", authenticationResponse.getMobileAsset(), context);
                        PreferencesHelper.putString("MobileAssetPrint", authenticationResponse.getMobileAssetPrint(), context);
                        PreferencesHelper.putString("MobileEnableKeyboardScanner", authenticationResponse.getMobileEnableKeyboardScanner(), context);
                        PreferencesHelper.putString("MobileMaterialDelivery", authenticationResponse.getMobileMaterialDelivery(), context);
                        PreferencesHelper.putString("MobileMaterialDeliveryException", authenticationResponse.getMobileMaterialDeliveryException(), context);
                        PreferencesHelper.putString("MobileMaterialPick", authenticationResponse.getMobileMaterialPick(), context);
                        PreferencesHelper.putString("MobileMaterialBeginWithoutScanMobileMaterialBeginWithoutScan", authenticationResponse.getMobileMaterialBeginWithoutScan(), context);
                        PreferencesHelper.putString("MobileMaterialPickWithoutScan", authenticationResponse.getMobileMaterialPickWithoutScan(), context);
                        PreferencesHelper.putString("MobileMaterialDeliveryWithoutScan", authenticationResponse.getMobileMaterialDeliveryWithoutScan(), context);
                        PreferencesHelper.putString("MobileMaterialExceptionBeginWithoutScan", authenticationResponse.getMobileMaterialExceptionBeginWithoutScan(), context);
                        PreferencesHelper.putString("MobileMaterialExceptionPickWithoutScan", authenticationResponse.getMobileMaterialExceptionPickWithoutScan(), context);

                        // A missing auto-complete value is stored as false rather than passed
                        // through as null.
                        PreferencesHelper.putBoolean("materialAutoComplete", authenticationResponse.getMaterialAutoComplete() != null ? authenticationResponse.getMaterialAutoComplete().booleanValue() : false, context);


                        PreferencesHelper.putString("MobileMaterialQuickPickWithScan", authenticationResponse.getMobileMaterialQuickPickWithScan(), context);
                        PreferencesHelper.putString("MobileMessageRequestHistory", authenticationResponse.getMobileMessageRequestHistory(), context);
                        PreferencesHelper.putString("MobileMessageRequest", authenticationResponse.getMobileMessageRequest(), context);
                        PreferencesHelper.putString("MobileMessageRoute", authenticationResponse.getMobileMessageRoute(), context);
                        PreferencesHelper.putString("MobileMessageRoutePrint", authenticationResponse.getMobileMessageRoutePrint(), context);
                        PreferencesHelper.putString("MobilePartRoute", authenticationResponse.getMobilePartRoute(), context);
                        PreferencesHelper.putString("MobilePartRoutePrint", authenticationResponse.getMobilePartRoutePrint(), context);
                        PreferencesHelper.putString("MobileRackContainers", authenticationResponse.getMobileRackContainers(), context);
                        PreferencesHelper.putString("MobileRackContainersClearQuantityOfParts", authenticationResponse.getMobileRackContainersClearQuantityOfParts(), context);
                        PreferencesHelper.putString("MobileRackContainersIndividualStatusUpdate", authenticationResponse.getMobileRackContainersIndividualStatusUpdate(), context);
                        PreferencesHelper.putString("MobileRackContainersMassStatusUpdate", authenticationResponse.getMobileRackContainersMassStatusUpdate(), context);
                        PreferencesHelper.putString("MobileRackContainersRemoveParts", authenticationResponse.getMobileRackContainersRemoveParts(), context);
                        PreferencesHelper.putString("MobileRouteSelection", authenticationResponse.getMobileRouteSelection(), context);
                        PreferencesHelper.putString("InternalRequest", authenticationResponse.getInternalRequest(), context);
                        PreferencesHelper.putString("InternalRequestChoosePickForMaterialRequest", authenticationResponse.getInternalRequestChoosePickForMaterialRequest(), context);
                        PreferencesHelper.putString("InternalRequestPrintPickDeliveryList", authenticationResponse.getInternalRequestPrintPickDeliveryList(), context);
                        PreferencesHelper.putString("InternalRequestQuickPick", authenticationResponse.getInternalRequestQuickPick(), context);

                        // These three validation flags are stored as booleans, unlike the
                        // string-valued feature entries above.
                        PreferencesHelper.putBoolean("materialPickValidationActive", (authenticationResponse.getMaterialPickValidationActive()), context);
                        PreferencesHelper.putBoolean("materialDeliveryValidationActive", (authenticationResponse.getMaterialDeliveryValidationActive()), context);
                        PreferencesHelper.putBoolean("exceptionValidationActive", (authenticationResponse.getExceptionValidationActive()), context);

                        PreferencesHelper.putString("scanProcessType", authenticationResponse.getScanProcessType(), context);
                        PreferencesHelper.putString("charactersToRemoveForScanProcess", authenticationResponse.getCharactersToRemoveForScanProcess(), context);

                        PreferencesHelper.putString("charactersToRemoveForScanProcess", authenticationResponse.getCharactersToRemoveForScanProcess(), context);

                        //Prefixes
                        if (authenticationResponse.getPrefixes() != null) {
                            // Prefixes are written only when the response includes them; when it
                            // does not, values already stored under these keys are left as they
                            // were.
                            PreferencesHelper.putString(PreferencesHelper.PREF_QTY_PREFIX, authenticationResponse.getPrefixes().getQtyPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_LOTNUMBER_PREFIX, authenticationResponse.getPrefixes().getLotNumberPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_TAG_PREFIX, authenticationResponse.getPrefixes().getTagPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_MESSAGEROUTE_PREFIX, authenticationResponse.getPrefixes().getMessageRoutePrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_SHIPPINGNUMBER_PREFIX, authenticationResponse.getPrefixes().getShippingNumberPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_ASSETID_PREFIX, authenticationResponse.getPrefixes().getAssetIdPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_PART_PREFIX, authenticationResponse.getPrefixes().getPartPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_LABELSERIALNUMBER_PREFIX, authenticationResponse.getPrefixes().getLabelSerialNumberPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_LOCATION_PREFIX, authenticationResponse.getPrefixes().getLocationPrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_SUPPLIERCODE_PREFIX, authenticationResponse.getPrefixes().getSupplierCodePrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_PARTROUTE_PREFIX, authenticationResponse.getPrefixes().getPartRoutePrefix(), context);
                            PreferencesHelper.putString(PreferencesHelper.PREF_LPNNUMBER_PREFIX, authenticationResponse.getPrefixes().getLpnNumberPrefix(), context);
                        }
                        //New token session
                        PreferencesHelper.putString("PREF_TOKEN_ACCESS", authenticationResponse.getTokenSession(), context);

                        // The view is told only if it is still active; the preferences above are
                        // written either way.
                        if (view.isActive()) {
                            view.loginSuccessfully();
                        }

                    } else {
                        // A rejected login shows the server's own message. When the body is null,
                        // reading the message throws and the catch below shows the generic error
                        // instead.
                        if (view.isActive()) {
                            view.showErrorMessageInSnackBar(authenticationResponse.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This message is shown without the isActive check used in the other branches.
                    view.showErrorMessageInSnackBar(R.string.unexpected_error_happened);
                }
            }

            // Called when no HTTP response was received; the message depends on whether the device
            // has a network connection.
            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {


                // With a network connection, the failure is blamed on the server address,
                // otherwise on the device's connectivity.
                if (NetworkHelper.hasNetworkConnection(context)) {
                    // When the stored base_url is anything other than the text "null", the message
                    // quotes that URL, for example: failed to connect "host", please try again.
                    if (!PreferencesHelper.getString("base_url", context).equals("null")) {
                        view.showErrorMessageInSnackBar(context.getResources().getString(R.string.failed_to_connect) + " \"" + PreferencesHelper.getString("base_url", context) + "\", " + context.getResources().getString(R.string.please_try_again));
                    }else {
                        view.showErrorMessageInSnackBar(R.string.address_server_not_found);
                    }
                } else {
                    if (view.isActive()) {
                        view.showErrorMessageInSnackBar(R.string.could_not_establish_connection_to_network);
                    }
                }
            }
        };

        // Queues the call on Retrofit's background executor. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread, so they can touch the view directly.
        call.enqueue(callback);
    }

}
