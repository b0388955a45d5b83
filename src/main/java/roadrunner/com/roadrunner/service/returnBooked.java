/*
 * Holds a booking's details as public fields, matching BookedInfo field for field except that it
 * has no Message or QuoteId. The pickup, first via point and destination come with ids and
 * coordinates, followed by fares, references and payment flags. Every value except is_has_paid is
 * a String, and is_has_paid starts false.
 */
package roadrunner.com.roadrunner.service;

public class returnBooked {
    public String IsAirportPickup;
    public String IsAirportDestination;
    public String IsHotelPickup;
    public String IsHotelDestination;
    public String AddressPickupId;
    public String LatitudePickup;
    public String LongitudePickup;
    public String AddressPickup;

    /**
     * The via point fields stay null until something assigns them.
     */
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
    public String PaymentType;
}
