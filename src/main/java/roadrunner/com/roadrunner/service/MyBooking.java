/*
 * Holds one booking entry as String fields covering references, vehicle, pickup time, addresses,
 * fare, statuses, tracking link and payment type. Even ShowTrackingLink and the waypoint list are
 * plain Strings.
 */
package roadrunner.com.roadrunner.service;

public class MyBooking {
    public String   BookingGuid;
    public String BookingReference;
    public String VehicleName;
    public String PickupDateTime;
    public String PickupDisplayAddress;
    public String DestinationDisplayAddress;
    public String  AddressVia;
    public String CustomerName;
    public String  FareTotalInclusive;
    public String  BookingStatus;
    public String  PaymentStatus;
    public String   TrackingLink;
    public String  ShowTrackingLink;
    public String  PaymentType;
    public String  WayPointsDisplayAddressesArray;
}
