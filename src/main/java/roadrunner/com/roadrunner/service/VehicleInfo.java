/*
 * Describes one vehicle type together with its quote for a trip. It holds images, passenger and
 * luggage capacity, single and return prices before and after discount, and the pickup, via and
 * destination addresses with ids and coordinates. It also holds fare uplifts, totals and driver
 * cost, and every field is a String.
 */
package roadrunner.com.roadrunner.service;

public class VehicleInfo {
    public String IconURL;
    public String ImageURL;
    public String Description;
    public String MaxPassenger;
    public String VehicleTypeId;
    public String DistanceMiles;
    public String QuotePriceSingle;
    public String QuotePriceSingleBeforeDiscount;
    public String QuotePriceReturn;
    public String QuotePriceReturnBeforeDiscount;
    public String MaxLuggage;
    public String FriendlyName;
    public String ShortCode;
    public String PickupDateTime;
    public String ReturnDateTime;
    public String LatitudePickup;
    public String LongitudePickup;
    public String AddressPickup;
    /**
     * The building name or number starts empty for pickup and destination, while the via point's
     * starts null.
     */
    public String AddressPickupBuildingNameOrNumber = "";
    public String AddressPickupId;
    public String LatitudeVia1;
    public String LongitudeVia1;
    public String AddressVia1;
    public String AddressVia1BuildingNameOrNumber;
    public String AddressVia1Id;
    public String LatitudeDestination;
    public String LongitudeDestination;
    public String AddressDestination;
    public String AddressDestinationBuildingNameOrNumber = "";
    public String AddressDestinationId;
    public String CustomerGuid;
    public String QuoteId;
    public String PercentageFareUplift;
    public String FixedFareUplift;
    public String isLowRider;
    public String isHighRider;
    public String AccountID;
    /**
     * TotalFare and TotalFareBeforeDiscount sit beside the separate single and return quote prices
     * above.
     */
    public String TotalFare;
    public String TotalFareBeforeDiscount;
    public String DriverCost;
}
