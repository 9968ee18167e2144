/*
 * Gson model of a weather-service city. The JSON keys id and name map to cityId and cityName,
 * which AlarmService also uses as the notification id and text.
 */
package pl.obsalix.parasol.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A city of the weather service, chosen by the user and stored as "nCityId" and "nCityName".
 */
public class City {

  @Expose
  @SerializedName("id")
  public int cityId;

  @Expose
  @SerializedName("name")
  public String cityName;

  public City(int cityId, String cityName) {
    this.cityId = cityId;
    this.cityName = cityName;
  }
}
