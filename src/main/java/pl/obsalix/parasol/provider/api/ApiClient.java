/*
 * Builds two Retrofit clients that share one Gson converter and exposes their service proxies
 * through a lazily created singleton. The weather calls go through the second client and add a key
 * and the device language to each request. The returned Call does nothing until the caller
 * executes or enqueues it.
 */
package pl.obsalix.parasol.provider.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import pl.obsalix.parasol.models.weather.WeatherResponse;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

  private volatile static ApiClient instance;
  public final PogodaService pogodaService;
  public final TakeUmbrellaService takeUmbrellaService;

  public static ApiClient getInstance() {
    if (instance == null) {
      synchronized (ApiClient.class) {
        if (instance == null) {
          instance = new ApiClient();
        }
      }
    }
    return instance;
  }

  private ApiClient() {
    // custom GSON parser to ignore fields without @Expose annotation
    final Gson gson = new GsonBuilder()
      .excludeFieldsWithoutExposeAnnotation()
      .create();

    // When the same system property is set, it replaces the base URL of both clients; without it,
    // the suggestion host depends on whether the default locale's language is Polish.
    Retrofit pogodaRetrofit = new Retrofit.Builder()
      .baseUrl(System.getProperty("parasol.api.url",
        Locale.getDefault().getLanguage().equals("pl")
          ? "https://weather-pl.example/"
          : "https://weather-en.example/"
      ))
      .addConverterFactory(GsonConverterFactory.create(gson))
      .build();
    this.pogodaService = pogodaRetrofit.create(PogodaService.class);

    Retrofit parasolRetrofit = new Retrofit.Builder()
      .baseUrl(System.getProperty("parasol.api.url", "https://api.weather.example/"))
      .addConverterFactory(GsonConverterFactory.create(gson))
      .build();
    this.takeUmbrellaService = parasolRetrofit.create(TakeUmbrellaService.class);
  }

  /**
   * The language is read from the default locale on each call, so a locale change applies to the
   * next request.
   */
  public final Call<WeatherResponse> fetchWeather(double lat, double lng) {
    return takeUmbrellaService.getWeather(
      lat,
      lng,
      "YOUR_API_KEY",
      Locale.getDefault().getLanguage()
    );
  }

  public final Call<WeatherResponse> fetchWeather(int cityId) {
    return takeUmbrellaService.getWeather(cityId, "YOUR_API_KEY", Locale.getDefault().getLanguage());
  }
}
