/*
 * Holds one pickup address or point of interest as plain public fields; is_pio starts false and
 * building_number starts as an empty string.
 */
package roadrunner.com.roadrunner.service;

public class AsapPickUpAddress {
    public String CompanyId;
    public String CompanyPOIId;
    public String DisplayOrder;
    public String LocatorId;
    public String POICategory;
    public String POIDisplayAddress;
    public String POIName;
    public String full_displayName;
    public boolean is_pio = false;
    public String building_number="";
}
