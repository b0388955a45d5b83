/*
 * Answers the app's backend calls from memory. answer lowercases the route and matches the two
 * address-lookup prefixes first, then the exact paths. Each matching case builds a JSON reply from
 * the request parameters and the state kept in Store, and a path that matches nothing gets a
 * failure reply. A Store.Refused thrown by any handler becomes a failure reply: Success and
 * ErrMessage for routes under get/ or search/, IsSuccess and Message for all others. The
 * notification data is read once from notifications.json on first use and then held in a static
 * field for the feeds, alerts and info pages.
 */
package stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.Store.Booking;
import stub.Store.Card;
import stub.Store.Customer;
import stub.Store.Quote;

/**
 * The backend calls the app makes: each answer is built from the request and the Store, in the
 * shape the app's callers read (key names and letter case, null against [], numbers as text).
 */
final class Api {

    private static final String[] PROMOTION_KEYS = {"PromotionId", "Title", "Promotion", "PromoCode", "MoreInfoWebLink",
            "PromoImageWebLink", "Category", "DateCreated", "Type", "Value", "Starts", "Expires", "IsExpired", "CreatedBy",
            "IsPublic", "IsCorporate", "AllowMultiple", "LimitForPromotion", "LimitForCustomer", "TriggerEmail",
            "EmailContent", "EmailAttachmentLink"};
    private static final String[] NOTIFICATION_KEYS = {"NotificationId", "Title", "Notification", "PromoCode",
            "MoreInfoWebLink", "Category", "DateCreated", "Severity", "Expires", "IsExpired", "CreatedBy", "IsPublic",
            "IsCorporate", "CorporateAccountId", "IsSendByPush", "IsCollectByApp", "IsSendBySMS", "SMSSentDate",
            "IsSendByEmail", "EmailSentDate", "PushSentDate"};

    private static JSONObject notifications;

    private Api() {
    }

    /** Answers the call at route (the path after /api/v1/) with a JSONObject, or a JSONArray for the suggest call. */
    static Object answer(String route, Map<String, String> p) throws JSONException {
        String r = route.toLowerCase(Locale.ROOT);
        boolean geo = r.startsWith("get/") || r.startsWith("search/");
        try {
            if (r.startsWith("get/addressfromlatlong/uk/"))
                return reverseGeocode(route.substring("get/addressfromlatlong/uk/".length()));
            if (r.startsWith("get/address/uk/"))
                return address(route.substring("get/address/uk/".length()));
            switch (r) {
                case "customer/post/applogin":
                    return profileReply(Store.login(s(p, "CustomerEmail"), s(p, "Password"), s(p, "DeviceId")), "Welcome back.");
                case "customer/post/appcreatenewprofilewithdeviceid": {
                    Customer c = Store.signUp(p);
                    return ok("Your account has been created. We have sent an activation code to " + c.mobile + ".")
                            .put("CustomerId", c.id);
                }
                case "customer/post/appactivate":
                    return ok(Store.activate(s(p, "CustomerId"), s(p, "ActivationCode")));
                case "customer/get/requestactivationcode":
                    return ok(Store.requestActivationCode(s(p, "CustomerId")));
                case "customer/get/appprofilebyguidanddeviceid":
                    return profileReply(Store.customer(s(p, "CustomerGuid")), "");
                case "customer/post/appupdateprofilewithdeviceid":
                    return profileReply(Store.updateProfile(p), "Your profile has been updated.");
                case "customer/get/customercards":
                    return cards(Store.customer(s(p, "CustomerGuid")));
                case "customer/post/addcashcreditwithcard": {
                    Customer c = Store.customer(s(p, "CustomerGuid"));
                    long pence = Store.amount(s(p, "Amount"));
                    String number = Store.checkCard(s(p, "CardNumber"), s(p, "ExpiryMonth"), s(p, "ExpiryYear"), s(p, "CVV"));
                    if (s(p, "RequestSave").equals("true"))
                        Store.saveCard(c.guid, number, s(p, "ExpiryMonth"), s(p, "ExpiryYear"), s(p, "CVV"), s(p, "IssueNumber"));
                    return ok(Store.addCashCredit(c, number, pence));
                }
                case "customer/post/addcashcreditwithcardtoken": {
                    Customer c = Store.customer(s(p, "CustomerGuid"));
                    Card card = Store.savedCard(c, s(p, "Token"), s(p, "CVV"));
                    return ok(Store.addCashCredit(c, card.number, Store.amount(s(p, "Amount"))));
                }
                case "customer/post/deletecustomercard":
                    Store.deleteCard(s(p, "CustomerGuid"), s(p, "Token"), s(p, "CVV"));
                    return ok("Your card has been deleted.");
                case "customer/get/customerfuturebookings":
                    return futureBookings(Store.customer(s(p, "CustomerGuid")));
                case "customer/get/recentrideaddresses":
                    return recentRides(Store.customer(s(p, "CustomerGuid")), number(s(p, "HowMany"), 20));
                case "company/get/companypois":
                    return companyPois(s(p, "POICategory"));
                case "quote/post/appallvehicles":
                    return quote(p);
                case "book/post/appnewbooking":
                    return bookingReply(Store.book(p));
                case "book/post/appaddreturntobooking":
                    return bookingReply(Store.addReturn(s(p, "OriginalBookingReference"), s(p, "ReturnDateTime"), s(p, "BookingNotes")));
                case "bookings/get/booking":
                    return new JSONObject().put("IsSuccess", true).put("Booking", booking(Store.booking(s(p, "BookingReference"))));
                case "pay/post/paybookingwithcard": {
                    String[] tokenAndMessage = Store.payWithCard(p);
                    return new JSONObject().put("IsSuccess", true).put("PaymentAttemptSuccessful", Boolean.parseBoolean(tokenAndMessage[2]))
                            .put("CardToken", tokenAndMessage[0]).put("Message", tokenAndMessage[1]);
                }
                case "pay/post/paybookingwithcardtoken":
                    return ok(Store.payWithSavedCard(p));
                case "pay/post/paybookingwithtravelpoints":
                    return ok(Store.payWithTravelPoints(s(p, "CustomerGuid"), s(p, "BookingReference")));
                case "pay/post/paybookingwithcashcredit":
                    return ok(Store.payWithCashCredit(s(p, "CustomerGuid"), s(p, "BookingReference")));
                case "promotion/get/currentpromotions":
                    return currentPromotions();
                case "promotion/get/promotionfromcode": {
                    JSONObject o = Store.promotion(s(p, "promoCode"));
                    if (o == null)
                        throw new Store.Refused("The promotion code " + s(p, "promoCode").trim() + " is not valid.");
                    return new JSONObject().put("IsSuccess", true).put("Promotion", promotion(o));
                }
                case "promotion/post/claimpromotion":
                    Store.claim(s(p, "customerGuid"), s(p, "promoCode"));
                    return ok("The promotion " + Store.promotion(s(p, "promoCode")).optString("PromoCode") + " is yours.");
                case "promotion/get/activecustomerpromotions":
                    return claimedPromotions(Store.customer(s(p, "CustomerGuid")));
                case "notify/get/checkappnotification":
                    return appNotifications();
                case "notify/get/appasapbookingalert":
                    return bookingAlert("ASAP");
                case "notify/get/appfuturebookingalert":
                    return bookingAlert("Future");
                case "suggest/addresses/uk/":
                case "suggest/addresses/uk":
                    return suggest(p);
                case "search/address/uk":
                case "search/address/uk/":
                    return search(p);
                default:
                    return fail("There is no call " + route + ".");
            }
        } catch (Store.Refused e) {
            return geo ? new JSONObject().put("Success", false).put("ErrMessage", e.getMessage()) : fail(e.getMessage());
        }
    }

    /** A parameter of the query or body, "" when absent or null; names match in any letter case. */
    static String s(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("IsSuccess", true).put("Message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("IsSuccess", false).put("Message", message);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** AppAllVehicles sends its locator ids URL-encoded inside the JSON. */
    private static String decoded(Map<String, String> p, String name) {
        try {
            return URLDecoder.decode(s(p, name), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s(p, name);
        }
    }

    // ---- customers and cards ----

    private static JSONObject profileReply(Customer c, String message) throws JSONException {
        JSONObject profile = new JSONObject()
                .put("CustomerGuid", c.guid)
                .put("CorporateAccountId", "")
                .put("CustomerEmail", c.email)
                .put("CustomerFirstName", c.firstName)
                .put("CustomerLastName", c.lastName)
                .put("CustomerMobile", c.mobile)
                .put("Password", "")
                .put("IsBarred", "false")
                .put("IsActive", String.valueOf(c.active))
                .put("IsDeleted", "false")
                .put("Discount", "0")
                .put("CashCredit", Store.money(c.cashCreditPence))
                .put("HasPromotions", String.valueOf(Store.hasPromotions(c)))
                .put("RoadMiles", String.valueOf(c.travelPoints))
                .put("ReferralCode", c.referralCode);
        return ok(message).put("Profile", profile);
    }

    /** No saved card is answered as null, which the app tells apart from a list. */
    private static JSONObject cards(Customer c) throws JSONException {
        if (c.cards.isEmpty())
            return new JSONObject().put("IsSuccess", true).put("CustomerCards", JSONObject.NULL);
        JSONArray list = new JSONArray();
        for (Card k : c.cards)
            list.put(new JSONObject()
                    .put("CardGuid", k.guid)
                    .put("CardType", k.type)
                    .put("CVV", "")
                    .put("ExpiryMonth", k.expiryMonth)
                    .put("ExpiryYear", k.expiryYear)
                    .put("IssueNumber", k.issueNumber)
                    .put("Last4", k.last4())
                    .put("Token", k.token)
                    .put("LogoUrl", "https://api.taxi-service.example/Images/card-" + k.type.toLowerCase(Locale.ROOT) + ".png"));
        return new JSONObject().put("IsSuccess", true).put("CustomerCards", list);
    }

    // ---- bookings ----

    private static JSONObject quote(Map<String, String> p) throws JSONException {
        Quote q = Store.quote(p, decoded(p, "AddressPickupLocatorId"), decoded(p, "AddressDestinationLocatorId"),
                decoded(p, "AddressVia1LocatorId"), s(p, "AddressPickupBuildingNameOrNumber"),
                s(p, "AddressDestinationBuildingNameOrNumber"), s(p, "AddressVia1BuildingNameOrNumber"));
        JSONObject quote = new JSONObject()
                .put("QuoteId", q.id)
                .put("CustomerGuid", q.customerGuid)
                .put("DistanceMiles", String.valueOf(q.miles))
                .put("AddressPickup", q.pickup.display())
                .put("AddressDestination", q.destination.display())
                .put("AddressVia1", q.via == null ? "" : q.via.display())
                .put("AddressPickupBuildingNameOrNumber", q.pickupBuilding)
                .put("AddressDestinationBuildingNameOrNumber", q.destinationBuilding)
                .put("AddressVia1BuildingNameOrNumber", q.viaBuilding)
                .put("PickupDateTime", q.pickupDateTime.equalsIgnoreCase("ASAP") ? Store.iso(Store.now()) : q.pickupDateTime)
                .put("ReturnDateTime", q.returnDateTime.equalsIgnoreCase("ASAP") ? Store.iso(Store.now()) : q.returnDateTime)
                .put("AccountID", "")
                .put("LatitudePickup", q.pickup.lat)
                .put("LongitudePickup", q.pickup.lng)
                .put("LatitudeDestination", q.destination.lat)
                .put("LongitudeDestination", q.destination.lng)
                .put("LatitudeVia1", q.via == null ? 0 : q.via.lat)
                .put("LongitudeVia1", q.via == null ? 0 : q.via.lng);
        JSONArray vehicles = new JSONArray();
        for (Store.Vehicle v : Store.VEHICLES) {
            String single = Store.money(q.fares.get(v.code)), back = Store.money(2 * q.fares.get(v.code));
            vehicles.put(new JSONObject()
                    .put("VehicleTypeId", String.valueOf(v.typeId))
                    .put("ShortCode", v.code)
                    .put("IconURL", "")
                    .put("ImageURL", "")
                    .put("MaxPassenger", String.valueOf(v.passengers))
                    .put("MaxLuggage", String.valueOf(v.luggage))
                    .put("isLowRider", "false")
                    .put("isHighRider", "false")
                    .put("PercentageFareUplift", "0")
                    .put("FixedFareUplift", "0")
                    .put("DriverCost", "0")
                    .put("QuotePriceSingle", single)
                    .put("QuotePriceReturn", back)
                    .put("QuotePriceSingleBeforeDiscount", single)
                    .put("QuotePriceReturnBeforeDiscount", back)
                    .put("TotalFare", single)
                    .put("TotalFareBeforeDiscount", single));
        }
        return new JSONObject().put("IsSuccess", true).put("Message", "Success").put("Quote", quote).put("Vehicles", vehicles);
    }

    /** AppNewBooking and AppAddReturnToBooking: the outward booking, with its return leg once added. */
    private static JSONObject bookingReply(Booking b) throws JSONException {
        Booking r = b.returnLeg;
        boolean customer = !b.customerGuid.isEmpty();
        long due = (b.paid() ? 0 : b.farePence) + (r == null || r.paid() ? 0 : r.farePence);
        JSONObject booking = new JSONObject()
                .put("BookingReference", b.reference)
                .put("BookingReferenceReturn", r == null ? "" : r.reference)
                .put("BookingId", String.valueOf(b.id))
                .put("QuoteId", b.quote.id)
                .put("AddressPickup", b.addressPickup())
                .put("AddressPickupId", b.pickup.id)
                .put("AddressDestination", b.addressDestination())
                .put("AddressDestinationId", b.destination.id)
                .put("LatitudePickup", b.pickup.lat)
                .put("LongitudePickup", b.pickup.lng)
                .put("LatitudeDestination", b.destination.lat)
                .put("LongitudeDestination", b.destination.lng)
                .put("AddressVia1", b.addressVia())
                .put("AddressVia1Id", b.via == null ? JSONObject.NULL : b.via.id)
                .put("LatitudeVia1", b.via == null ? 0 : b.via.lat)
                .put("LongitudeVia1", b.via == null ? 0 : b.via.lng)
                .put("Miles", String.valueOf(b.quote.miles))
                .put("IsMeetGreetPickup", b.quote.meetGreetPickup)
                .put("IsMeetGreetReturn", b.quote.meetGreetReturn)
                .put("IsAirportPickup", String.valueOf(b.pickup.category.equals("Airports")))
                .put("IsAirportDestination", String.valueOf(b.destination.category.equals("Airports")))
                .put("IsHotelPickup", String.valueOf(b.pickup.category.equals("Hotels")))
                .put("IsHotelDestination", String.valueOf(b.destination.category.equals("Hotels")))
                .put("VehicleType", b.vehicle)
                .put("BookingNotes", b.notes)
                .put("BookingNotesReturn", r == null ? "" : r.notes)
                .put("PickupDateTime", Store.iso(b.pickupTime))
                .put("ReturnDateTime", r == null ? "" : Store.iso(r.pickupTime))
                .put("Source", b.source)
                .put("CustomerGuid", b.customerGuid)
                .put("CorporateAccountGuid", "")
                .put("Priority", b.priority)
                .put("Mobile", b.mobile)
                .put("PaymentType", b.paymentType)
                .put("CardTypeId", "0")
                .put("CardCharges", "0.00")
                .put("Fare", Store.money(b.farePence))
                .put("FareReturn", r == null ? "0.00" : Store.money(r.farePence))
                .put("BookingStatus", b.status)
                .put("PaymentProcessingFee", "0.00")
                .put("PaymentStatus", b.paymentStatus);
        return new JSONObject()
                .put("IsSuccess", true)
                .put("ErrorCode", "0")
                .put("ShowPayByCashCreditButton", String.valueOf(customer))
                .put("ShowPayByRoadMilesButton", String.valueOf(customer))
                .put("ShowEnterPromotionButton", "false")
                .put("ShowPayByCashButton", "true")
                .put("ShowPayByCardButton", "true")
                .put("BookingDisplayMessage", "Booking " + b.reference + ": " + Store.vehicle(b.vehicle).name.toLowerCase(Locale.ROOT)
                        + " at " + b.pickupTime.format(Store.SHOWN)
                        + (r == null ? "" : ", return " + r.reference + " at " + r.pickupTime.format(Store.SHOWN)) + ".")
                .put("BookingPaymentRequiredMessage", due == 0 ? "Your booking is paid." : "Fare to pay: £" + Store.money(due))
                .put("AppBooking", booking);
    }

    /** Bookings/Get/Booking: the booking in its own shape (VehicleType a code). */
    private static JSONObject booking(Booking b) throws JSONException {
        return new JSONObject()
                .put("AddressVia1", b.addressVia())
                .put("BookingId", String.valueOf(b.id))
                .put("BookingReference", b.reference)
                .put("BookingStatus", b.status)
                .put("CustomerName", customerName(b))
                .put("AddressDestination", b.addressDestination())
                .put("FareTotalInclusive", Store.money(b.farePence))
                .put("PaymentStatus", b.paymentStatus)
                .put("PaymentType", b.paymentType)
                .put("PickupDateTime", Store.iso(b.pickupTime))
                .put("AddressPickup", b.addressPickup())
                .put("VehicleType", b.vehicle);
    }

    private static String customerName(Booking b) {
        return b.customerGuid.isEmpty() ? "" : Store.customer(b.customerGuid).name();
    }

    /** No bookings is answered as null. The tracking link shows from an hour before pickup. */
    private static JSONObject futureBookings(Customer c) throws JSONException {
        List<Booking> list = Store.futureBookings(c);
        if (list.isEmpty())
            return new JSONObject().put("IsSuccess", true).put("AppBookingSummaryList", JSONObject.NULL);
        JSONArray items = new JSONArray();
        for (Booking b : list)
            items.put(new JSONObject()
                    .put("BookingGuid", b.guid)
                    .put("BookingStatus", b.status)
                    .put("BookingReference", b.reference)
                    .put("PickupDateTime", Store.iso(b.pickupTime))
                    .put("PickupDisplayAddress", b.addressPickup())
                    .put("DestinationDisplayAddress", b.addressDestination())
                    .put("WayPointsDisplayAddressesArray", b.addressVia())
                    .put("VehicleName", Store.vehicle(b.vehicle).name)
                    .put("FareTotalInclusive", Store.money(b.farePence))
                    .put("PaymentType", b.paymentType)
                    .put("PaymentStatus", b.paymentStatus)
                    .put("ShowTrackingLink", String.valueOf(b.pickupTime.isBefore(Store.now().plusHours(1))))
                    .put("TrackingLink", "https://www.tracking-service.example/tracker/index.php?id=" + b.reference)
                    .put("CustomerName", c.name()));
        return new JSONObject().put("IsSuccess", true).put("AppBookingSummaryList", items);
    }

    /** The places of the customer's bookings; a place without a name has POIName null. */
    private static JSONObject recentRides(Customer c, int howMany) throws JSONException {
        JSONArray items = new JSONArray();
        for (Places.Place place : Store.recentPlaces(c, howMany))
            items.put(new JSONObject()
                    .put("POIName", place.name.isEmpty() ? JSONObject.NULL : place.name)
                    .put("DisplayAddress", place.display())
                    .put("LocatorId", String.valueOf(place.id)));
        return new JSONObject().put("IsSuccess", true).put("CustomerRecentRides", items);
    }

    private static JSONObject companyPois(String category) throws JSONException {
        JSONArray items = new JSONArray();
        for (Places.Place place : Places.category(category))
            items.put(new JSONObject()
                    .put("POIName", place.name)
                    .put("POIDisplayAddress", place.address())
                    .put("LocatorId", String.valueOf(place.id)));
        return new JSONObject().put("IsSuccess", true).put("CompanyPOIs", items);
    }

    // ---- places ----

    private static JSONObject details(Places.Place place) throws JSONException {
        return new JSONObject()
                .put("LocatorID", String.valueOf(place.id))
                .put("POI", place.name)
                .put("DisplayAddress", place.display())
                .put("StreetName", place.street)
                .put("Town", place.town)
                .put("County", place.county)
                .put("Postcode", place.postcode)
                .put("Latitude", place.lat)
                .put("Longitude", place.lng);
    }

    private static JSONObject reverseGeocode(String latSlashLng) throws JSONException {
        String[] parts = latSlashLng.split("/");
        Places.Place place = null;
        try {
            if (parts.length == 2)
                place = Places.nearest(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (NumberFormatException e) {
            throw new Store.Refused(latSlashLng + " is not a position.");
        }
        if (place == null)
            throw new Store.Refused("No address found near " + latSlashLng.replace('/', ',') + ".");
        return new JSONObject().put("Success", true).put("AddressDetails", details(place));
    }

    private static JSONObject address(String locatorId) throws JSONException {
        Places.Place place = Places.get(locatorId.replaceAll("/$", ""));
        if (place == null)
            throw new Store.Refused("No address with locator id " + locatorId + ".");
        return new JSONObject().put("Success", true).put("AddressDetails", details(place));
    }

    private static List<Places.Place> find(String text, Map<String, String> p, boolean bias, int howMany) {
        Double lat = null, lng = null;
        try {
            if (bias) {
                lat = Double.valueOf(s(p, "latitude"));
                lng = Double.valueOf(s(p, "longitude"));
            }
        } catch (NumberFormatException e) {
            lat = null;
        }
        return Places.find(text, lat, lng, howMany);
    }

    private static JSONArray addresses(List<Places.Place> places) throws JSONException {
        JSONArray items = new JSONArray();
        for (Places.Place place : places)
            items.put(new JSONObject()
                    .put("DisplayAddress", place.display())
                    .put("LocatorID", String.valueOf(place.id))
                    .put("Latitude", place.lat)
                    .put("Longitude", place.lng));
        return items;
    }

    /** Typeahead: a bare array (the app sends "howmay"). */
    private static JSONArray suggest(Map<String, String> p) throws JSONException {
        int howMany = number(s(p, "howmay").isEmpty() ? s(p, "howMany") : s(p, "howmay"), 20);
        return addresses(find(s(p, "query"), p, s(p, "usebias").equals("1"), howMany));
    }

    private static JSONObject search(Map<String, String> p) throws JSONException {
        String text = s(p, "addressSearchString");
        List<Places.Place> found = find(text, p, s(p, "biasResults").equals("true"), number(s(p, "howMany"), 20));
        if (found.isEmpty())
            throw new Store.Refused("No addresses found for \"" + text.trim() + "\".");
        return new JSONObject().put("Success", true).put("Addresses", addresses(found));
    }

    // ---- promotions and notifications ----

    private static JSONObject promotion(JSONObject o) throws JSONException {
        JSONObject item = new JSONObject();
        for (String k : PROMOTION_KEYS)
            item.put(k, o.optString(k, ""));
        return item.put("IsExpired", String.valueOf(Store.expired(o.optString("Expires"))));
    }

    /** The public promotions that have started and not expired. */
    private static JSONObject currentPromotions() throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject o : Store.promotions())
            if (o.optString("IsPublic").equals("true") && Store.started(o.optString("Starts")) && !Store.expired(o.optString("Expires")))
                items.put(promotion(o));
        return new JSONObject().put("IsSuccess", true).put("Promotions", items);
    }

    /** Every promotion the customer claimed, flagged IsExpired once past its date. */
    private static JSONObject claimedPromotions(Customer c) throws JSONException {
        JSONArray items = new JSONArray();
        for (Store.Claim k : c.claims)
            items.put(promotion(Store.promotion(k.code))
                    .put("CustomerGuid", c.guid)
                    .put("DateClaimed", Store.iso(k.date))
                    .put("CustomerPromotionId", String.valueOf(k.id)));
        return new JSONObject().put("IsSuccess", true).put("Promotions", items);
    }

    private static synchronized JSONObject notificationsData() throws JSONException {
        if (notifications == null)
            notifications = new JSONObject(StubBackend.readData("notifications.json"));
        return notifications;
    }

    /** The notifications collected by the app that have been created by now, newest first. */
    private static JSONObject appNotifications() throws JSONException {
        JSONArray all = notificationsData().getJSONArray("Notifications");
        List<JSONObject> shown = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString("IsCollectByApp").equals("true") && Store.started(o.optString("DateCreated")))
                shown.add(o);
        }
        shown.sort((a, b) -> b.optString("DateCreated").compareTo(a.optString("DateCreated")));
        JSONArray items = new JSONArray();
        for (JSONObject o : shown) {
            JSONObject item = new JSONObject();
            for (String k : NOTIFICATION_KEYS)
                item.put(k, o.optString(k, ""));
            items.put(item.put("IsExpired", String.valueOf(Store.expired(o.optString("Expires")))));
        }
        return new JSONObject().put("IsSuccess", true).put("AppNotifications", items);
    }

    /** The booking alert of that kind (ASAP or Future) in force now. */
    private static JSONObject bookingAlert(String kind) throws JSONException {
        JSONArray all = notificationsData().getJSONArray("BookingAlerts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString("Kind").equalsIgnoreCase(kind) && Store.started(o.optString("Starts")) && !Store.expired(o.optString("Expires")))
                return new JSONObject().put("IsSuccess", true)
                        .put("AppBookingAlert", new JSONObject().put("Title", o.getString("Title")).put("Alert", o.getString("Alert")));
        }
        return fail("There are no booking alerts at the moment.");
    }

    /** The text of a page about a promotion or notification (their MoreInfoWebLink), or null. */
    static String[] infoPage(String kind, String id) throws JSONException {
        if (kind.equalsIgnoreCase("Promotion")) {
            JSONObject o = Store.promotion(id);
            return o == null ? null : new String[]{o.optString("Title"), o.optString("Promotion")
                    + (o.optString("Expires").isEmpty() ? "" : "\nValid until " + LocalDateTime.parse(o.optString("Expires")).format(Store.SHOWN) + ".")};
        }
        JSONArray all = notificationsData().getJSONArray("Notifications");
        for (int i = 0; i < all.length(); i++)
            if (kind.equalsIgnoreCase("Notification") && all.getJSONObject(i).optString("NotificationId").equals(id))
                return new String[]{all.getJSONObject(i).optString("Title"), all.getJSONObject(i).optString("Notification")};
        return null;
    }

    /** The tracker page's text for a booking reference, or null. */
    static String[] trackerPage(String reference) {
        Booking b;
        try {
            b = Store.booking(reference);
        } catch (Store.Refused e) {
            return null;
        }
        return new String[]{"Booking " + b.reference, "Status: " + b.status + "\nVehicle: " + Store.vehicle(b.vehicle).name
                + "\nPickup: " + b.pickupTime.format(Store.SHOWN) + ", " + b.addressPickup()
                + (b.via == null ? "" : "\nVia: " + b.addressVia())
                + "\nDestination: " + b.addressDestination()
                + "\nDriver: not yet assigned"};
    }
}
