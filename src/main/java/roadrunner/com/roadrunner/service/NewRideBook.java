/*
 * Collects the pickup, destination and additional address choices for a new ride, each with a
 * name, building name, sub-name and, for pickup and destination, a locator id, plus the pickup
 * time. Every String starts empty, the flags start false, and lat and lng start at 0.0.
 */
package roadrunner.com.roadrunner.service;

public class NewRideBook {
    public String pickupAddressName = "";
    public String destinationAddressName = "";
    public String addAddressName = "";

    public String pickupAddressBuildingName = "";
    public String destinationAddressBuildingName = "";
    public String addAddressBuildingName = "";


    public String pickupSubAddressName = "", destinationSubAddressName = "", addAddressSubName = "";
    public String pickupAddress_locator_Id = "", destinationAddress_locator_Id = "";
    public String add_Address_locator_Id = "";
    public String pickup_time = "";

    public boolean is_pickadd = false, is_destinationadd = false, is_pio = false;
    public double lat = 0.0, lng = 0.0;

}
