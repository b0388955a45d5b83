/*
 * Carries the state of a booking as public fields. These cover the pickup, first via point and
 * destination with their ids and coordinates, the pickup and return times, fares and mileage, and
 * booking references. They also hold payment-button flags and result fields such as ErrorCode,
 * IsSuccess and Message. Every value except is_has_paid is a String, including coordinates, flags
 * and amounts, so callers must parse them. is_has_paid is a real boolean and starts false.
 */
package roadrunner.com.roadrunner.service;

public class BookedInfo {
    public String IsAirportPickup;
    public String IsAirportDestination;
    public String IsHotelPickup;
    public String IsHotelDestination;
    public String AddressPickupId;
    public String LatitudePickup;
    public String LongitudePickup;
    public String AddressPickup;
    public String AddressVia1;
    public String AddressVia1Id;
    public String LatitudeVia1;
    public String LongitudeVia1;
    public String AddressDestination;
    public String AddressDestinationId;
    public String LatitudeDestination;
    public String LongitudeDestination;
    public String PickupDateTime;
    public String ReturnDateTime;
    public String CustomerGuid;
    public String Mobile;
    public String ErrorCode;
    public String IsSuccess;
    public String Message;
    public String Fare;
    public String Miles;
    public String FareReturn;
    public String BookingId;
    public String BookingReference;
    public String BookingReferenceReturn;
    public String BookingStatus;
    public String ShowPayByCashCreditButton;
    public String ShowPayByCardButton;
    public String ShowPayByCashButton;
    public String ShowPayByRoadMilesButton;
    public String ShowEnterPromotionButton;
    public String CorporateAccountGuid;
    public String BookingDisplayMessage;
    public String BookingPaymentRequiredMessage;
    public String IsMeetGreetPickup;
    public String IsMeetGreetReturn;
    public String PaymentStatus;
    public String VehicleType;
    public String Source;
    /**
     * Two separate notes fields, one for the outward trip and one for the return.
     */
    public String BookingNotes, BookingNotesReturn;
    public boolean is_has_paid = false;
    public String CardTypeId;
    public String CardCharges;
    public String PaymentProcessingFee;
    public String Priority;

    /**
     * QuoteId and PaymentType stay null until something assigns them.
     */
    public String QuoteId;
    public String PaymentType;
}
