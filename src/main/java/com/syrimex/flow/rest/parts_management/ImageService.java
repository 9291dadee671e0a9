/*
 * Retrofit contract that posts a part id to imagesAttachedList and returns the image attached to
 * that part, with its update time, as an ImageResponse.
 */
package com.syrimex.flow.rest.parts_management;

import com.google.gson.annotations.Expose;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ImageService {
	@POST ("imagesAttachedList")
	Call<ImageResponse> getImage (@Body ImageBody body);

	/**
	 * Gson omits null fields unless serializeNulls is set, and RestServices does not set it, so a
	 * null partId sends an empty object.
	 */
	class ImageBody {
		@Expose
		Long partId;

		public ImageBody (Long partId) {
			this.partId = partId;
		}
	}

	class ImageResponse {
		@Expose
		String image;
		@Expose
		Long updatedDate;
		@Expose
		Long partId;

		public String getImage () {
			return image;
		}

		public void setImage (String image) {
			this.image = image;
		}

		public Long getUpdatedDate () {
			return updatedDate;
		}

		public void setUpdatedDate (Long updatedDate) {
			this.updatedDate = updatedDate;
		}

		public Long getPartId () {
			return partId;
		}

		public void setPartId (Long partId) {
			this.partId = partId;
		}
	}
}
