/*
 * Retrofit contract for two endpoints. partsByWorkstation returns the parts of a workstation
 * within an index range, and manualRequestWithLicense sends a manual request for one part route on
 * behalf of a user. Both post @Expose-only JSON bodies, and the responses pass nullable server
 * flags through accessors that default to false or an empty string.
 */
package com.syrimex.flow.rest.parts_management;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.model.parts_management.PartWorkStation;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PartService {
    @POST ("partsByWorkstation")
    Call<PartsRequest> getPartsByWorkStation (@Body PartsBody body);

    @POST ("manualRequestWithLicense")
    Call<ManualRequestResponse> manualRequest (@Body ManualRequestBody body);

    /**
     * Response of getPartsByWorkStation. getData returns the list unchanged, so it is null when
     * the JSON lacks data.
     */
    class PartsRequest {
        @Expose
        List<PartWorkStation> data;
        @Expose
        String workstationId;
        @Expose
        Boolean numberExceeded;

        public List<PartWorkStation> getData () {
            return data;
        }

        public boolean isNumberExceeded () {
            return numberExceeded != null ? numberExceeded : false;
        }

        @Override
        public String toString () {
            return "PartsRequest{" +
                    "data=" + data +
                    ", workstationId='" + workstationId + '\'' +
                    ", totalWithoutLicence=" + numberExceeded +
                    '}';
        }
    }

    class PartsBody {
        @Expose
        Long workstationId;
        @Expose
        Integer low;
        @Expose
        Integer high;

        /**
         * The single-argument form asks for the whole range, with low 0 and high
         * Integer.MAX_VALUE, so in effect no paging limit is sent.
         */
        public PartsBody (Long workStationId) {
            this.workstationId = workStationId;
            this.low = 0;
            this.high = Integer.MAX_VALUE;
        }

        /**
         * The window is sent unchecked, so a low greater than high reaches the server as is.
         */
        public PartsBody (Long workStationId, Integer low, Integer high) {
            this.workstationId = workStationId;
            this.low = low;
            this.high = high;
        }
    }

    class ManualRequestBody {
        @Expose
        String userName;
        @Expose
        Long partRouteId;

        public ManualRequestBody (String userName, Long partRouteId) {
            this.userName = userName;
            this.partRouteId = partRouteId;
        }
    }

    /**
     * Unlike the string and flag accessors, numberOfDelivery and numberOfPick have no default, so
     * callers must handle null counts.
     */
    class ManualRequestResponse {
        @Expose
        Boolean success;
        @Expose
        String message;
        @Expose
        String messageKey;
        @Expose
        Long numberOfDelivery;
        @Expose
        Long numberOfPick;

        public String getMessageKey () {
            return messageKey == null ? "" : messageKey;
        }

        public boolean isSuccess () {
            return success != null ? success : false;
        }

        public String getMessage () {
            return message == null ? "" : message;
        }

        public Long getNumberOfPick () {
            return numberOfPick;
        }

        public Long getNumberOfDelivery () {
            return numberOfDelivery;
        }
    }
}
