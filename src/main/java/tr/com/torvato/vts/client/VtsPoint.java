/*
 * Immutable latitude/longitude pair whose toString output, "lat,lon", is the format fromString
 * parses.
 */
package tr.com.torvato.vts.client;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VtsPoint {
    
    private final double latitude;
    private final double longitude;
    
    private VtsPoint() {
        this(0, 0);
    }

    public VtsPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    /**
     * Splits on commas and parses the first two parts: "41.0,29.0" gives (41.0, 29.0). With no
     * comma it throws ArrayIndexOutOfBoundsException, non-numeric parts throw
     * NumberFormatException, and parts after the second are ignored.
     */
    public static VtsPoint fromString(String latlon) {
        String[] array = latlon.split(",");
        double lat = Double.valueOf(array[0]);
        double lon = Double.valueOf(array[1]);
        return new VtsPoint(lat, lon);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    
    @Override
    public String toString() {
        return latitude + "," + longitude;
    }

}
