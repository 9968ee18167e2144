/*
 * Retrofit declarations for one weather endpoint, called either with coordinates or with a city
 * id; both overloads share the path and differ only in their query parameters.
 */
package pl.obsalix.parasol.provider.api;

import pl.obsalix.parasol.models.weather.WeatherResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TakeUmbrellaService {

  // for geolocation
  @GET("parasol/getParasolWeather?")
  Call<WeatherResponse> getWeather(
    @Query("lat") double lat,
    @Query("lng") double lng,
    @Query("api-key") String apiKey,
    @Query("lang" ) String language);

  // for city id
  @GET("parasol/getParasolWeather?")
  Call<WeatherResponse> getWeather(
    @Query("cId") int cityId,
    @Query("api-key") String apiKey,
    @Query("lang") String language);
}
