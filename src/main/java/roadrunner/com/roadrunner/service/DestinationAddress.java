/*
 * Holds a destination's locator id, its display address and whether building details are included.
 */
package roadrunner.com.roadrunner.service;

public class DestinationAddress {
    public String location_id;
    public String address;
    public boolean BuildingDetailsIncluded;
}
