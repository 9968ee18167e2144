/*
 * Retrofit declarations for city suggestion lookups; each @Query argument is appended to the
 * request URL, and the geo-en variant takes no filter argument.
 */
package pl.obsalix.parasol.provider.api;

import pl.obsalix.parasol.models.suggest.SuggestResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PogodaService {

  @GET("suggest2/geo?")
  Call<SuggestResponse> getSuggestedCity(
    @Query("s") String s,
    @Query("limit") int limit,
    @Query("timestamp") long timestamp,
    @Query("filter") int filter);

  @GET("suggest2/geo-en?")
  Call<SuggestResponse> getSuggestedCityEn(
    @Query("s") String s,
    @Query("limit") int limit,
    @Query("timestamp") long timestamp);
}
