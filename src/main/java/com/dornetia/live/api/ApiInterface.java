package com.dornetia.live.api;

import model.NewsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The news API: static JSON files under RetrofitClient's base URL.
 */
public interface ApiInterface {

    @GET("{file}")
    Call<NewsResponse> getNews(@Path("file") String file);
}
