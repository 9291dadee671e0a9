package com.syrimex.flow.rest.scan;

import com.syrimex.flow.model.DeliveryScanToPick;
import com.syrimex.flow.rest.magrack.BarCodePostRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service that POSTs a scanned barcode to "scanToPick". The response body is parsed
 * directly as a DeliveryScanToPick.
 */
public interface ScanToPickRequest {

    @POST("scanToPick")
    Call<DeliveryScanToPick> post(@Body BarCodePostRequest barCodePostRequest);
}
