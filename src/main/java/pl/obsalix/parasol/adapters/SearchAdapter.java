/*
 * Backs an autocomplete dropdown with City objects from the suggestion API. performFiltering makes
 * the blocking call and packs the cities into FilterResults. publishResults then swaps that list
 * into cities and notifies the view, and the getCount, getItem, getItemId and getView methods all
 * read the current list. convertResultToString puts the chosen city's name into the text field.
 */
package pl.obsalix.parasol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.obsalix.parasol.models.City;
import pl.obsalix.parasol.models.suggest.SuggestResponse;
import pl.obsalix.parasol.provider.api.ApiClient;
import pl.obsalix.parasol.provider.api.PogodaService;
import retrofit2.Call;
import retrofit2.Response;

/**
 * City suggestions for the search field. The filter asks the suggestion service on the filter's
 * worker thread; the list is replaced on the main thread.
 */
public class SearchAdapter extends BaseAdapter implements Filterable {

  /**
   * Passed to both suggestion calls as the requested count.
   */
  private static final int LIMIT = 10;

  private final LayoutInflater inflater;
  private List<City> cities = new ArrayList<>();
  /**
   * Set when the last suggestion request failed, cleared by the next one that succeeds.
   */
  public volatile boolean lastRequestFailed = false;

  public SearchAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return cities.size();
  }

  @Override
  public Object getItem(int position) {
    return cities.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The service's city id serves as the row id.
    return cities.get(position).cityId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused when one is given. Otherwise the platform's one-line dropdown
    // layout is inflated; its root is a TextView, which makes the cast hold.
    TextView view = (TextView) (convertView != null ? convertView
      : inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
    view.setText(cities.get(position).cityName);
    return view;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null constraint returns empty results without making a request and leaves
        // lastRequestFailed unchanged.
        if (constraint == null) {
          return results;
        }
        PogodaService service = ApiClient.getInstance().pogodaService;
        long timestamp = System.currentTimeMillis();
        // When the device language is pl, getSuggestedCity is called with an extra trailing 1.
        // Every other language calls getSuggestedCityEn.
        Call<SuggestResponse> call = Locale.getDefault().getLanguage().equals("pl")
          ? service.getSuggestedCity(constraint.toString(), LIMIT, timestamp, 1)
          : service.getSuggestedCityEn(constraint.toString(), LIMIT, timestamp);
        try {
          Response<SuggestResponse> response = call.execute();
          SuggestResponse body = response.body();
          // A successful reply whose cities list is null clears the flag but leaves the results
          // empty.
          lastRequestFailed = !response.isSuccessful() || body == null;
          if (!lastRequestFailed && body.cities != null) {
            results.values = body.cities;
            results.count = body.cities.size();
          }
        } catch (IOException e) {
          lastRequestFailed = true;
        }
        return results;
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Null values, from a failed or null-constraint run, empty the list instead of keeping the
        // old suggestions.
        cities = results.values != null ? (List<City>) results.values : new ArrayList<City>();
        notifyDataSetChanged();
      }

      @Override
      public CharSequence convertResultToString(Object resultValue) {
        return ((City) resultValue).cityName;
      }
    };
  }
}
