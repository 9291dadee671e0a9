/*
 * Retrofit contract that posts a user name to workstationList and returns a list of WorkStation
 * entries, whose names getNames collects in list order.
 */
package com.syrimex.flow.rest.parts_management;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.model.parts_management.WorkStation;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WorkStationService {
	@POST ("workstationList")
	Call<WorkStationsRequest> getWorkStations (@Body WorkStationsBody body);

	class WorkStationsBody {
		@Expose
		String userName;

		public WorkStationsBody (String username) {
			this.userName = username;
		}
	}

	class WorkStationsRequest {
		@Expose
		List<WorkStation> data;

		public List<WorkStation> getData () {
			return data;
		}

		/**
		 * Expects data to be non-null. For data [A, B], it returns the workstation names of A and
		 * B in that order.
		 */
		public String[] getNames () {
			String[] names = new String[data.size()];
			for (int i = 0; i < data.size(); i++)
				names[i] = data.get(i).getWorkstationName();
			return names;
		}
	}
}
