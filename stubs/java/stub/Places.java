package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The address book behind the geocoding and POI calls: the places of stubs/places.json. */
final class Places {

    /** One place. Locator ids are numbers, as AppNewBooking reads them back as integers. */
    static final class Place {
        final int id;
        final String name, street, town, county, postcode, category;
        final double lat, lng;

        Place(JSONObject o) throws JSONException {
            id = o.getInt("LocatorId");
            name = o.optString("Name", "");
            street = o.getString("Street");
            town = o.getString("Town");
            county = o.getString("County");
            postcode = o.getString("Postcode");
            category = o.optString("Category", "");
            lat = o.getDouble("Latitude");
            lng = o.getDouble("Longitude");
        }

        /** "Street, Town, County, Postcode": the address without the place's name. */
        String address() {
            return street + ", " + town + ", " + county + ", " + postcode;
        }

        /** The name first when the place has one, as the app takes the first part as the title. */
        String display() {
            if (name.isEmpty())
                return address();
            return name.equals(street) ? name + ", " + town + ", " + county + ", " + postcode : name + ", " + address();
        }
    }

    /** Reverse geocoding finds nothing farther than this from the given point. */
    static final double NEAREST_LIMIT_MILES = 30;

    private static List<Place> all;

    private Places() {
    }

    static synchronized List<Place> all() {
        if (all == null) {
            List<Place> list = new ArrayList<>();
            try {
                JSONArray a = new JSONArray(StubBackend.readData("places.json"));
                for (int i = 0; i < a.length(); i++)
                    list.add(new Place(a.getJSONObject(i)));
            } catch (JSONException e) {
                throw new IllegalStateException("places.json: " + e.getMessage(), e);
            }
            all = list;
        }
        return all;
    }

    /** The place with that locator id, or null. */
    static Place get(String locatorId) {
        for (Place p : all())
            if (String.valueOf(p.id).equals(locatorId.trim()))
                return p;
        return null;
    }

    /** The nearest place within NEAREST_LIMIT_MILES, or null. */
    static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : all())
            if (best == null || miles(lat, lng, p.lat, p.lng) < miles(lat, lng, best.lat, best.lng))
                best = p;
        return best != null && miles(lat, lng, best.lat, best.lng) <= NEAREST_LIMIT_MILES ? best : null;
    }

    /**
     * The places whose address holds every word typed (each as the start of a word, ignoring case
     * and punctuation), nearest to lat/lng first when given, at most max of them.
     */
    static List<Place> find(String text, final Double lat, final Double lng, int max) {
        List<Place> found = new ArrayList<>();
        String[] words = words(text);
        for (Place p : all()) {
            String[] have = words(p.display());
            boolean every = words.length > 0;
            for (String w : words) {
                boolean one = false;
                for (String h : have)
                    one |= h.startsWith(w);
                every &= one;
            }
            if (every)
                found.add(p);
        }
        if (lat != null && lng != null)
            found.sort(Comparator.comparingDouble(p -> miles(lat, lng, p.lat, p.lng)));
        return found.size() > max ? found.subList(0, Math.max(max, 0)) : found;
    }

    /** The places of a POI category: Airports, Trains or Hotels. */
    static List<Place> category(String category) {
        List<Place> found = new ArrayList<>();
        for (Place p : all())
            if (!p.category.isEmpty() && p.category.equalsIgnoreCase(category.trim()))
                found.add(p);
        return found;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String[] words(String s) {
        String t = s.toLowerCase(Locale.UK).replace("'", "").replace("’", "").replaceAll("[^a-z0-9]+", " ").trim();
        return t.isEmpty() ? new String[0] : t.split(" ");
    }
}
