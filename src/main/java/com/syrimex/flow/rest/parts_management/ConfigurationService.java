/*
 * Retrofit contract that posts a workstation id to workstationConfiguration and reads back that
 * workstation's display settings as a ConfigurationResponse.
 */
package com.syrimex.flow.rest.parts_management;

import com.google.gson.annotations.Expose;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConfigurationService {
	@POST ("workstationConfiguration")
	Call<ConfigurationResponse> getConfiguration (@Body ConfigurationBody body);

	class ConfigurationBody {
		@Expose
		String workstationId;

		public ConfigurationBody (String workstationId) {
			this.workstationId = workstationId;
		}

		public String getWorkstationId () {
			return workstationId;
		}

		public void setWorkstationId (String workstationId) {
			this.workstationId = workstationId;
		}
	}

	class ConfigurationResponse {
		@Expose
		String workstationId;
		@Expose
		Boolean elapsedTime;
		@Expose
		Boolean requestInformation;
		@Expose
		String name;
		@Expose
		String description;
		@Expose
		String sortMethod;
		@Expose
		Boolean partNumber;
		@Expose
		Boolean image;

		/**
		 * The id arrives as a string and is parsed here. For example, "42" gives 42L, while null
		 * or "" give 0L. A non-numeric value makes Long.parseLong throw NumberFormatException.
		 */
		public Long getWorkstationId () {
			return null != workstationId && !workstationId.isEmpty()
					? Long.parseLong(workstationId) : 0L;
		}
	}
}
