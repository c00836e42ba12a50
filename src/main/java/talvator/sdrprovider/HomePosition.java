/*
 * Keeps one process-wide home location in a static field that stays null until setCoordinates
 * first runs. Later calls overwrite that same object's fields.
 */
package talvator.sdrprovider;

public class HomePosition {
    public static HomePosition.Coordinates coordinates;

    public static void setCoordinates(double latitude, double longitude) {
        if (coordinates == null) {
            coordinates = new HomePosition.Coordinates();
        }
        coordinates.latitude = latitude;
        coordinates.longitude = longitude;
    }

    public static class Coordinates {
        public double latitude;
        public double longitude;
    }
}
