/*
 * Holds a public name and a private string map, created empty, that keeps its keys in insertion
 * order.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ParamMap {

    public String name;

    private Map<String, String> params;

    public ParamMap() {
        super();
        params = new LinkedHashMap<>();
    }
}
