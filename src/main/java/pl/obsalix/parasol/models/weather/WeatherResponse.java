/*
 * Gson model of the weather reply. AlarmService reads errorCode and rain; city can be reached only
 * through getCity.
 */
package pl.obsalix.parasol.models.weather;

import com.google.gson.annotations.Expose;

import pl.obsalix.parasol.models.City;

/**
 * Answer of getParasolWeather. errorCode 1 means the city was found; any other code comes with an
 * errorMessage.
 */
public class WeatherResponse {

  @Expose
  public int errorCode;

  @Expose
  public String errorMessage;

  @Expose
  public boolean rain;

  @Expose
  private City city;

  public City getCity() {
    return city;
  }
}
