/*
 * Request body holding a user name and password, which Gson writes under the keys userName and
 * password that @SerializedName fixes, whatever the fields are named.
 */
package com.syrimex.flow.rest.authentication;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class AuthenticationRequestData extends BaseBodyRequestData {
    @SerializedName("userName")
    public String userName;

    @SerializedName("password")
    public String password;

    public AuthenticationRequestData(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
