/*
 * Gson model. cities stays null when the reply lacks it, and SearchAdapter checks for that.
 */
package pl.obsalix.parasol.models.suggest;

import com.google.gson.annotations.Expose;

import java.util.List;

import pl.obsalix.parasol.models.City;

/**
 * Cities suggested for the typed text.
 */
public class SuggestResponse {

  @Expose
  public List<City> cities;
}
