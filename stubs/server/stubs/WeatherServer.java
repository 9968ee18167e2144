// Stand-in for the weather service (its hosts are not reachable here): answers the suggestion and
// weather paths that PogodaService and TakeUmbrellaService call, from the city table cities.csv.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class WeatherServer extends Dispatcher {

    private static final class City {
        final int id;
        final String name;
        final double latitude;
        final double longitude;
        final boolean rain;

        City(String[] row) {
            id = Integer.parseInt(row[0]);
            name = row[1];
            latitude = Double.parseDouble(row[2]);
            longitude = Double.parseDouble(row[3]);
            rain = Boolean.parseBoolean(row[4]);
        }
    }

    private final List<City> cities = new ArrayList<>();

    private WeatherServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    cities.add(new City(line.split(",")));
                }
            }
        }
    }

    /** Starts the server on this machine's loopback address at the given port. */
    public static MockWebServer start(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new WeatherServer());
        server.start(java.net.InetAddress.getLoopbackAddress(), port);
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        switch (url.encodedPath()) {
            case "/suggest2/geo":
            case "/suggest2/geo-en":
                return json(suggest(url.queryParameter("s"), Integer.parseInt(url.queryParameter("limit"))));
            case "/parasol/getParasolWeather":
                return json(weather(url));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject suggest(String text, int limit) {
        JsonArray found = new JsonArray();
        String prefix = text.toLowerCase(Locale.ROOT);
        for (City city : cities) {
            if (found.size() < limit && city.name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found.add(cityJson(city));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("cities", found);
        return answer;
    }

    private JsonObject weather(HttpUrl url) {
        City match = null;
        if (url.queryParameter("cId") != null) {
            int id = Integer.parseInt(url.queryParameter("cId"));
            for (City city : cities) {
                if (city.id == id) {
                    match = city;
                }
            }
        } else {
            double lat = Double.parseDouble(url.queryParameter("lat"));
            double lng = Double.parseDouble(url.queryParameter("lng"));
            // Only a city within about 100 km (one degree) counts as the one found there.
            double best = 1.0;
            for (City city : cities) {
                double distance = Math.hypot(city.latitude - lat, city.longitude - lng);
                if (distance < best) {
                    best = distance;
                    match = city;
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (match == null) {
            answer.addProperty("errorCode", 2);
            answer.addProperty("errorMessage", "Nie znaleziono miasta");
        } else {
            answer.addProperty("errorCode", 1);
            answer.add("city", cityJson(match));
            answer.addProperty("rain", match.rain);
        }
        return answer;
    }

    private static JsonObject cityJson(City city) {
        JsonObject json = new JsonObject();
        json.addProperty("id", city.id);
        json.addProperty("name", city.name);
        return json;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new Gson().toJson(body));
    }
}
