/*
 * Retrofit contract for the workstation user login: login posts an AuthBody as JSON to
 * validateWorkstationUser and yields an AuthResponse. Only fields marked @Expose are serialised,
 * which matches the Gson that RestServices builds.
 */
package com.syrimex.flow.rest.parts_management;

import com.google.gson.annotations.Expose;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthService {
	@POST ("validateWorkstationUser")
	Call<AuthResponse> login (@Body AuthBody body);

	/**
	 * Request payload with the credentials; both fields are sent under their Java names.
	 */
	class AuthBody {
		@Expose
		private String userName;
		@Expose
		private String password;

		public AuthBody (String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		public String getUserName () {
			return userName;
		}

		public void setUserName (String userName) {
			this.userName = userName;
		}

		public String getPassword () {
			return password;
		}

		public void setPassword (String password) {
			this.password = password;
		}
	}

	/**
	 * Fields are boxed so that a missing JSON key stays null. The accessors below turn null into
	 * false or an empty string, so callers need no null checks for those fields.
	 */
	class AuthResponse {
		@Expose
		public Boolean success;
		@Expose
		public String name;
		@Expose
		public Boolean TouchScreen;
		@Expose
		public String userName;
		@Expose
		public String message;
		@Expose
		public String MobileWorkstationModule;
		@Expose
		public Integer TouchNumberOfButtons;
		@Expose
		public Boolean numberExceeded;

		public boolean isSuccess () {
			return null != success ? success : false;
		}

		public String getMessage () {
			return message == null ? "" : message;
		}

		/**
		 * The return type is a boxed Boolean, but the value is never null: an absent flag reads as
		 * false.
		 */
		public Boolean isNumberExceeded () {
			return null != numberExceeded ? numberExceeded : false;
		}

		@Override
		public String toString () {
			return "AuthResponse{" +
					"success=" + success +
					", name='" + name + '\'' +
					", TouchScreen=" + TouchScreen +
					", userName='" + userName + '\'' +
					", message='" + message + '\'' +
					", MobileWorkstationModule='" + MobileWorkstationModule + '\'' +
					", TouchNumberOfButtons=" + TouchNumberOfButtons +
					'}';
		}
	}
}
