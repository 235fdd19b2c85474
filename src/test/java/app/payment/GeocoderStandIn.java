package app.payment;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's map service behind Geocoder, which Robolectric does not have: an
 * address written out in full is found at the position a test gave it; any other is not found.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
    static final Map<String, double[]> PLACES = new LinkedHashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        double[] position = PLACES.get(locationName);
        if (position != null && maxResults > 0) {
            Address address = new Address(Locale.TAIWAN);
            address.setAddressLine(0, locationName);
            address.setLatitude(position[0]);
            address.setLongitude(position[1]);
            found.add(address);
        }
        return found;
    }
}
