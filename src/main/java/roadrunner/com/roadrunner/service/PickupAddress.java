/*
 * Holds a pickup address or point of interest. Its String fields start empty except
 * full_displayName, which starts null, and lat and lng start at 0.0.
 */
package roadrunner.com.roadrunner.service;

public class PickupAddress {
    public boolean BuildingDetailsIncluded;
    public String CompanyPOIId = "";
    public String CompanyId = "";
    public String POIName = "";
    public String POIDisplayAddress = "";
    public String POICategory = "";
    public String LocatorId = "";
    public String DisplayOrder = "";
    public String full_displayName;
    public boolean is_pio = false;
    public String bulding_number = "";
    public double lat = 0.0, lng = 0.0;

}
