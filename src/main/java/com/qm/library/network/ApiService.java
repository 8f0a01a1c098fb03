/*
 * Retrofit service that fetches any URL as a raw body; @Streaming leaves the body unbuffered so
 * the caller reads it incrementally.
 */
package com.qm.library.network;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    @Streaming
    @GET
    Call<ResponseBody> getContent(@Url String url);
}
