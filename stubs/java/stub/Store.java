/*
 * Keeps the stub backend's state in static maps: customers under their guid, their id and their
 * lower-cased email, quotes under their number and bookings under their "RR" reference. A quote
 * must come before a booking, because book looks the quote up by QuoteId and copies its places,
 * buildings and per-vehicle fare. Each fare is the vehicle's base plus its per-mile rate on the
 * great-circle distance through any via, rounded to tenths of a mile, and never below the
 * vehicle's minimum; 5.0 miles in a saloon is 300 + 200 × 5 = 1300 pence. addReturn makes a
 * reversed copy of a booking and links each leg to the other, so a linked payment can take both
 * unpaid legs at once. Every payment first passes legs(), which refuses a booking that is already
 * paid, and card charges go to StubBackend.billing, whose answer alone decides whether the money
 * is taken.
 */
package stub;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub backend's data and rules: customers, saved cards, quotes, bookings, payments and
 * promotion claims, kept in memory for the life of the JVM. Every operation that can be refused
 * throws Refused with the text the app shows. The public methods are the few a test may call
 * directly to set up state.
 */
public final class Store {

    /** A refusal; the caller answers it with IsSuccess false and this text as Message. */
    public static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    public static final class Customer {
        public final String id, guid, referralCode;
        public String firstName, lastName, email, mobile, password, deviceId = "", referredBy = "";
        /** The last activation code sent; "" when none was. */
        public String activationCode = "";
        public boolean active;
        public long cashCreditPence;
        public int travelPoints;
        public final List<Card> cards = new ArrayList<>();
        final List<Claim> claims = new ArrayList<>();

        Customer(String id, String guid, String referralCode) {
            this.id = id;
            this.guid = guid;
            this.referralCode = referralCode;
        }

        String name() {
            return (firstName + " " + lastName).trim();
        }
    }

    public static final class Card {
        public final String guid, token, number, type;
        public String expiryMonth, expiryYear, cvv, issueNumber;

        Card(String number) {
            this.guid = UUID.randomUUID().toString();
            this.token = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            this.number = number;
            this.type = number.startsWith("4") ? "VISA"
                    : number.matches("(5[1-5]|2[2-7]).*") ? "MASTERCARD"
                    : number.matches("3[47].*") ? "AMEX" : "CARD";
        }

        public String last4() {
            return number.substring(number.length() - 4);
        }
    }

    static final class Claim {
        final int id;
        final String code;
        final LocalDateTime date;

        Claim(int id, String code, LocalDateTime date) {
            this.id = id;
            this.code = code;
            this.date = date;
        }
    }

    /** A vehicle type the app shows, with its tariff. */
    static final class Vehicle {
        final String code, name;
        final int typeId, passengers, luggage;
        final long basePence, perMilePence, minimumPence;

        Vehicle(String code, int typeId, String name, int passengers, int luggage, long basePence, long perMilePence, long minimumPence) {
            this.code = code;
            this.typeId = typeId;
            this.name = name;
            this.passengers = passengers;
            this.luggage = luggage;
            this.basePence = basePence;
            this.perMilePence = perMilePence;
            this.minimumPence = minimumPence;
        }

        long fare(double miles) {
            return Math.max(minimumPence, basePence + Math.round(perMilePence * miles));
        }
    }

    static final Vehicle[] VEHICLES = {
            new Vehicle("S", 1, "SALOON", 4, 2, 300, 200, 600),
            new Vehicle("E", 2, "ESTATE", 4, 4, 450, 260, 900),
            new Vehicle("R6", 3, "6-SEATER", 6, 4, 500, 290, 1100),
            new Vehicle("R8", 4, "8-SEATER", 8, 6, 600, 330, 1400)};

    /** What one travel point is worth. */
    static final long POINT_PENCE = 10;

    static final class Quote {
        int id;
        String customerGuid, pickupBuilding, destinationBuilding, viaBuilding, pickupDateTime, returnDateTime,
                meetGreetPickup, meetGreetReturn;
        Places.Place pickup, destination, via;
        double miles;
        final Map<String, Long> fares = new LinkedHashMap<>();
    }

    static final class Booking {
        int id;
        String guid = UUID.randomUUID().toString(), reference, customerGuid, vehicle, notes, mobile, source, priority;
        Quote quote;
        Places.Place pickup, destination, via;
        String pickupBuilding, destinationBuilding, viaBuilding;
        LocalDateTime pickupTime;
        long farePence;
        String status = "NEW", paymentType = "CASH", paymentStatus = "Pending";
        /** The return leg of an outward booking, and the outward booking of a return leg. */
        Booking returnLeg, outward;

        String addressPickup() {
            return address(pickupBuilding, pickup);
        }

        String addressDestination() {
            return address(destinationBuilding, destination);
        }

        String addressVia() {
            return address(viaBuilding, via);
        }

        boolean paid() {
            return paymentStatus.equals("Paid");
        }

        private static String address(String building, Places.Place place) {
            if (place == null)
                return "";
            return building.isEmpty() ? place.display() : building + ", " + place.display();
        }
    }

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy");

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Customer> byGuid = new LinkedHashMap<>(), byId = new LinkedHashMap<>(), byEmail = new LinkedHashMap<>();
    private static final Map<Integer, Quote> quotes = new LinkedHashMap<>();
    private static final Map<String, Booking> bookings = new LinkedHashMap<>();
    private static int nextCustomerId = 1001, nextQuoteId = 501, nextBookingId = 9001, nextClaimId = 1;
    private static List<JSONObject> promotions;

    private Store() {
    }

    // ---- customers ----

    /**
     * Stores a new customer with a referral code of its own. An inactive one is sent an
     * activation code (see activationCode). Refused when the email address is already registered.
     */
    public static synchronized Customer createCustomer(String firstName, String lastName, String email, String mobile, String password, boolean active) {
        if (byEmail.containsKey(email.trim().toLowerCase(Locale.ROOT)))
            throw new Refused("An account with the email address " + email.trim() + " already exists.");
        String code;
        do {
            String letters = (firstName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "") + "RRRR").substring(0, 4);
            code = letters + (100 + random.nextInt(900));
        } while (byReferral(code) != null);
        Customer c = new Customer(String.valueOf(nextCustomerId++), UUID.randomUUID().toString(), code);
        c.firstName = firstName.trim();
        c.lastName = lastName.trim();
        c.email = email.trim();
        c.mobile = mobile.trim();
        c.password = password;
        c.active = active;
        byGuid.put(c.guid, c);
        byId.put(c.id, c);
        byEmail.put(c.email.toLowerCase(Locale.ROOT), c);
        if (!active)
            sendActivationCode(c);
        return c;
    }

    /** The last activation code sent to the customer with that email address, or null. */
    public static synchronized String activationCode(String email) {
        Customer c = byEmail.get(email.trim().toLowerCase(Locale.ROOT));
        return c == null || c.activationCode.isEmpty() ? null : c.activationCode;
    }

    public static synchronized void setCashCredit(String customerGuid, double pounds) {
        customer(customerGuid).cashCreditPence = Math.round(pounds * 100);
    }

    public static synchronized void setTravelPoints(String customerGuid, int points) {
        customer(customerGuid).travelPoints = points;
    }

    /** Sign-up: every field is needed, the passwords must match, a referral code must exist. */
    static Customer signUp(Map<String, String> p) {
        String[][] fields = {{"CustomerFirstName", "first name"}, {"CustomerLastName", "last name"},
                {"CustomerEmail", "email address"}, {"CustomerMobile", "mobile number"},
                {"Password", "password"}, {"PasswordConfirm", "password again to confirm it"}};
        for (String[] f : fields)
            if (Api.s(p, f[0]).trim().isEmpty())
                throw new Refused("Please enter your " + f[1] + ".");
        if (!Api.s(p, "Password").equals(Api.s(p, "PasswordConfirm")))
            throw new Refused("The two passwords do not match.");
        String referral = Api.s(p, "ReferralCode").trim();
        if (!referral.isEmpty() && byReferral(referral) == null)
            throw new Refused("The referral code " + referral + " is not valid.");
        Customer c = createCustomer(Api.s(p, "CustomerFirstName"), Api.s(p, "CustomerLastName"), Api.s(p, "CustomerEmail"),
                Api.s(p, "CustomerMobile"), Api.s(p, "Password"), false);
        c.deviceId = Api.s(p, "DeviceId");
        c.referredBy = referral.isEmpty() ? "" : byReferral(referral).guid;
        return c;
    }

    /** Makes a new random code and "sends" it: the stub's log stands in for the SMS gateway. */
    static void sendActivationCode(Customer c) {
        c.activationCode = String.format("%04d", random.nextInt(10000));
        StubBackend.log("SMS to " + c.mobile + " (" + c.email + "): your activation code is " + c.activationCode);
    }

    static Customer byCustomerId(String customerId) {
        Customer c = byId.containsKey(customerId.trim()) ? byId.get(customerId.trim()) : byGuid.get(customerId.trim());
        if (c == null)
            throw new Refused("We could not find your account. Please sign up again.");
        return c;
    }

    /** Returns the text to show; refused when the code is wrong. */
    static String activate(String customerId, String code) {
        Customer c = byCustomerId(customerId);
        if (c.active)
            return "Your account is already active. Please log in.";
        if (c.activationCode.isEmpty() || !c.activationCode.equals(code.trim()))
            throw new Refused("The activation code is not correct.");
        c.active = true;
        return "Your account is now active. Please log in.";
    }

    static String requestActivationCode(String customerId) {
        Customer c = byCustomerId(customerId);
        if (c.active)
            throw new Refused("Your account is already active. Please log in.");
        sendActivationCode(c);
        return "A new activation code has been sent to " + c.mobile + ".";
    }

    static Customer login(String email, String password, String deviceId) {
        Customer c = byEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (c == null || !c.password.equals(password))
            throw new Refused("The email address or password is not correct.");
        c.deviceId = deviceId;
        return c;
    }

    static Customer customer(String guid) {
        Customer c = byGuid.get(guid.trim());
        if (c == null)
            throw new Refused("We could not find your account. Please log in again.");
        return c;
    }

    static Customer byReferral(String code) {
        for (Customer c : byGuid.values())
            if (c.referralCode.equalsIgnoreCase(code))
                return c;
        return null;
    }

    /** The profile update asks for the current password; the email address stays unique. */
    static Customer updateProfile(Map<String, String> p) {
        Customer c = customer(Api.s(p, "CustomerGuid"));
        String[][] fields = {{"CustomerFirstName", "first name"}, {"CustomerLastName", "last name"},
                {"CustomerEmail", "email address"}, {"CustomerMobile", "mobile number"}};
        for (String[] f : fields)
            if (Api.s(p, f[0]).trim().isEmpty())
                throw new Refused("Please enter your " + f[1] + ".");
        if (!c.password.equals(Api.s(p, "Password")))
            throw new Refused("The password is not correct.");
        String email = Api.s(p, "CustomerEmail").trim();
        Customer other = byEmail.get(email.toLowerCase(Locale.ROOT));
        if (other != null && other != c)
            throw new Refused("An account with the email address " + email + " already exists.");
        byEmail.remove(c.email.toLowerCase(Locale.ROOT));
        c.firstName = Api.s(p, "CustomerFirstName").trim();
        c.lastName = Api.s(p, "CustomerLastName").trim();
        c.email = email;
        c.mobile = Api.s(p, "CustomerMobile").trim();
        byEmail.put(email.toLowerCase(Locale.ROOT), c);
        return c;
    }

    /** Forgotten password: a new one is made and "e-mailed" by writing it to the log. */
    static boolean resetPassword(String email) {
        Customer c = byEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (c == null)
            return false;
        c.password = String.format("%08d", random.nextInt(100000000));
        StubBackend.log("E-mail to " + c.email + ": your new password is " + c.password);
        return true;
    }

    // ---- cards ----

    /** Saves a card on the customer's account (again for the same number: its details are updated). */
    public static synchronized Card saveCard(String customerGuid, String cardNumber, String expiryMonth, String expiryYear, String cvv, String issueNumber) {
        Customer c = customer(customerGuid);
        String number = checkCard(cardNumber, expiryMonth, expiryYear, cvv);
        Card card = null;
        for (Card k : c.cards)
            if (k.number.equals(number))
                card = k;
        if (card == null) {
            card = new Card(number);
            c.cards.add(card);
        }
        card.expiryMonth = expiryMonth.trim();
        card.expiryYear = expiryYear.trim();
        card.cvv = cvv.trim();
        card.issueNumber = issueNumber.trim();
        return card;
    }

    /** Checks the card's details and answers its number without spaces. */
    static String checkCard(String cardNumber, String expiryMonth, String expiryYear, String cvv) {
        String number = cardNumber.replaceAll("[ -]", "");
        if (!number.matches("\\d{12,19}"))
            throw new Refused("Please enter a valid card number.");
        if (!expiryMonth.trim().matches("0?[1-9]|1[0-2]"))
            throw new Refused("Please enter a valid expiry month.");
        if (!expiryYear.trim().matches("\\d{2}|\\d{4}"))
            throw new Refused("Please enter a valid expiry year.");
        int year = Integer.parseInt(expiryYear.trim());
        if (YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(expiryMonth.trim())).isBefore(YearMonth.now()))
            throw new Refused("This card has expired.");
        if (!cvv.trim().matches("\\d{3,4}"))
            throw new Refused("Please enter the card's security code (CVV).");
        return number;
    }

    /** A saved card of the customer, found by token; the CVV typed must be the card's. */
    static Card savedCard(Customer c, String token, String cvv) {
        for (Card k : c.cards)
            if (k.token.equals(token)) {
                if (!k.cvv.equals(cvv.trim()))
                    throw new Refused("The security code (CVV) does not match this card.");
                return k;
            }
        throw new Refused("This card is not saved on your account.");
    }

    static void deleteCard(String customerGuid, String token, String cvv) {
        Customer c = customer(customerGuid);
        c.cards.remove(savedCard(c, token, cvv));
    }

    /** Hands the charge to the billing service; a decline is a refusal. */
    static void charge(String number, long pence) {
        if (!StubBackend.billing.charge(number, pence))
            throw new Refused("Payment declined: £" + money(pence) + " could not be taken from the card ending "
                    + number.substring(number.length() - 4) + ".");
    }

    static String addCashCredit(Customer c, String number, long pence) {
        charge(number, pence);
        c.cashCreditPence += pence;
        return "£" + money(pence) + " has been added to your cash credit.";
    }

    static long amount(String amount) {
        try {
            long pence = new BigDecimal(amount.trim().replace(',', '.')).movePointRight(2).longValueExact();
            if (pence > 0)
                return pence;
        } catch (NumberFormatException | ArithmeticException e) {
            // refused below
        }
        throw new Refused("Please choose an amount.");
    }

    // ---- quotes and bookings ----

    static Quote quote(Map<String, String> p, String pickupId, String destinationId, String viaId, String pickupBuilding,
                       String destinationBuilding, String viaBuilding) {
        Quote q = new Quote();
        q.pickup = place(pickupId, "pickup");
        q.destination = place(destinationId, "destination");
        q.via = viaId.isEmpty() ? null : place(viaId, "via");
        if (q.pickup == q.destination && q.via == null)
            throw new Refused("The pickup and destination are the same place.");
        double miles = q.via == null ? Places.miles(q.pickup.lat, q.pickup.lng, q.destination.lat, q.destination.lng)
                : Places.miles(q.pickup.lat, q.pickup.lng, q.via.lat, q.via.lng) + Places.miles(q.via.lat, q.via.lng, q.destination.lat, q.destination.lng);
        q.miles = Math.round(miles * 10) / 10.0;
        for (Vehicle v : VEHICLES)
            q.fares.put(v.code, v.fare(q.miles));
        q.id = nextQuoteId++;
        q.customerGuid = Api.s(p, "CustomerGuid");
        q.pickupBuilding = pickupBuilding;
        q.destinationBuilding = destinationBuilding;
        q.viaBuilding = viaBuilding;
        q.pickupDateTime = Api.s(p, "PickupDateTime");
        q.returnDateTime = Api.s(p, "ReturnDateTime");
        q.meetGreetPickup = Api.s(p, "IsMeetGreetPickup");
        q.meetGreetReturn = Api.s(p, "IsMeetGreetReturn");
        quotes.put(q.id, q);
        return q;
    }

    private static Places.Place place(String locatorId, String which) {
        Places.Place place = Places.get(locatorId);
        if (place == null)
            throw new Refused("We could not find the " + which + " address. Please choose it again.");
        return place;
    }

    static Vehicle vehicle(String code) {
        for (Vehicle v : VEHICLES)
            if (v.code.equals(code))
                return v;
        throw new Refused("Please choose a vehicle.");
    }

    static Booking book(Map<String, String> p) {
        Quote q;
        try {
            q = quotes.get(Integer.parseInt(Api.s(p, "QuoteId").trim()));
        } catch (NumberFormatException e) {
            q = null;
        }
        if (q == null)
            throw new Refused("This quote is no longer valid. Please choose your addresses again.");
        Vehicle v = vehicle(Api.s(p, "VehicleType"));
        String guid = Api.s(p, "CustomerGuid").trim();
        if (!guid.isEmpty())
            customer(guid);
        if (Api.s(p, "Mobile").trim().isEmpty())
            throw new Refused("Please enter a contact mobile number.");
        Booking b = newBooking(q, v, guid, when(Api.s(p, "PickupDateTime"), "pickup"));
        b.pickup = q.pickup;
        b.destination = q.destination;
        b.via = q.via;
        b.pickupBuilding = q.pickupBuilding;
        b.destinationBuilding = q.destinationBuilding;
        b.viaBuilding = q.viaBuilding;
        b.notes = Api.s(p, "BookingNotes");
        b.mobile = Api.s(p, "Mobile").trim();
        b.source = Api.s(p, "Source");
        b.priority = Api.s(p, "Priority");
        return b;
    }

    static Booking addReturn(String reference, String returnDateTime, String notes) {
        Booking b = booking(reference);
        if (b.outward != null)
            throw new Refused("Booking " + b.reference + " is itself a return journey.");
        if (b.returnLeg != null)
            throw new Refused("A return journey has already been added to booking " + b.reference + ".");
        if (returnDateTime.trim().isEmpty())
            throw new Refused("Please choose the time of the return journey.");
        LocalDateTime t = when(returnDateTime, "return");
        if (!t.isAfter(b.pickupTime))
            throw new Refused("The return journey must be after the outward pickup at " + b.pickupTime.format(SHOWN) + ".");
        Booking r = newBooking(b.quote, vehicle(b.vehicle), b.customerGuid, t);
        r.pickup = b.destination;
        r.destination = b.pickup;
        r.via = b.via;
        r.pickupBuilding = b.destinationBuilding;
        r.destinationBuilding = b.pickupBuilding;
        r.viaBuilding = b.viaBuilding;
        r.notes = notes;
        r.mobile = b.mobile;
        r.source = b.source;
        r.priority = b.priority;
        r.outward = b;
        b.returnLeg = r;
        return b;
    }

    private static Booking newBooking(Quote q, Vehicle v, String customerGuid, LocalDateTime pickupTime) {
        Booking b = new Booking();
        b.id = nextBookingId++;
        b.reference = "RR" + (100000 + b.id);
        b.quote = q;
        b.vehicle = v.code;
        b.farePence = q.fares.get(v.code);
        b.customerGuid = customerGuid;
        b.pickupTime = pickupTime;
        bookings.put(b.reference, b);
        return b;
    }

    /** "ASAP" (or nothing) is now. */
    private static LocalDateTime when(String dateTime, String which) {
        String s = dateTime.trim();
        if (s.isEmpty() || s.equalsIgnoreCase("ASAP"))
            return now();
        try {
            return LocalDateTime.parse(s);
        } catch (RuntimeException e) {
            throw new Refused("The " + which + " time " + s + " is not a valid date and time.");
        }
    }

    static Booking booking(String reference) {
        Booking b = bookings.get(reference.trim());
        if (b == null)
            throw new Refused("Booking " + reference.trim() + " was not found.");
        return b;
    }

    /** The customer's bookings from an hour ago on, soonest first. */
    static List<Booking> futureBookings(Customer c) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values())
            if (b.customerGuid.equals(c.guid) && b.pickupTime.isAfter(now().minusHours(1)))
                list.add(b);
        list.sort((a, b) -> a.pickupTime.compareTo(b.pickupTime));
        return list;
    }

    /** The places of the customer's bookings, latest booking first, each once. */
    static List<Places.Place> recentPlaces(Customer c, int howMany) {
        List<Places.Place> list = new ArrayList<>();
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings.values())
            if (b.customerGuid.equals(c.guid))
                mine.add(0, b);
        for (Booking b : mine)
            for (Places.Place place : new Places.Place[]{b.destination, b.via, b.pickup})
                if (place != null && !list.contains(place) && list.size() < howMany)
                    list.add(place);
        return list;
    }

    // ---- payments of bookings ----

    /** The unpaid legs to pay: the booking, and its return leg when linked. */
    private static List<Booking> legs(String customerGuid, String reference, boolean linked) {
        Booking b = booking(reference);
        if (!b.customerGuid.isEmpty() && !b.customerGuid.equals(customerGuid.trim()))
            throw new Refused("Booking " + b.reference + " was not found.");
        if (b.paid())
            throw new Refused("Booking " + b.reference + " has already been paid.");
        List<Booking> legs = new ArrayList<>();
        legs.add(b);
        if (linked && b.returnLeg != null && !b.returnLeg.paid())
            legs.add(b.returnLeg);
        return legs;
    }

    private static long total(List<Booking> legs) {
        long pence = 0;
        for (Booking b : legs)
            pence += b.farePence;
        return pence;
    }

    private static String paid(List<Booking> legs, String paymentType) {
        StringBuilder refs = new StringBuilder();
        for (Booking b : legs) {
            b.paymentType = paymentType;
            b.paymentStatus = "Paid";
            refs.append(refs.length() == 0 ? "" : " and ").append(b.reference);
        }
        return "£" + money(total(legs)) + " paid for booking " + refs + ".";
    }

    static String payWithCashCredit(String customerGuid, String reference) {
        Customer c = customer(customerGuid);
        List<Booking> legs = legs(c.guid, reference, true);
        long pence = total(legs);
        if (c.cashCreditPence < pence)
            throw new Refused("Your cash credit of £" + money(c.cashCreditPence) + " is not enough to pay £" + money(pence) + ".");
        c.cashCreditPence -= pence;
        return paid(legs, "CASH CREDIT");
    }

    static String payWithTravelPoints(String customerGuid, String reference) {
        Customer c = customer(customerGuid);
        List<Booking> legs = legs(c.guid, reference, true);
        int points = (int) ((total(legs) + POINT_PENCE - 1) / POINT_PENCE);
        if (c.travelPoints < points)
            throw new Refused("You have " + c.travelPoints + " travel points; this booking needs " + points + ".");
        c.travelPoints -= points;
        return paid(legs, "TRAVEL POINTS");
    }

    /** Pays with a typed card, saved first when asked; answers the saved card's token or "", the message and whether the charge was taken. */
    static String[] payWithCard(Map<String, String> p) {
        String guid = Api.s(p, "CustomerGuid");
        List<Booking> legs = legs(guid, Api.s(p, "BookingReference"), Api.s(p, "PayLinkedBooking").equals("true"));
        String number = checkCard(Api.s(p, "CardNumber"), Api.s(p, "ExpiryMonth"), Api.s(p, "ExpiryYear"), Api.s(p, "CVV"));
        String token = "";
        if (Api.s(p, "RequestSave").equals("true") && byGuid.containsKey(guid.trim()))
            token = saveCard(guid, number, Api.s(p, "ExpiryMonth"), Api.s(p, "ExpiryYear"), Api.s(p, "CVV"), Api.s(p, "IssueNumber")).token;
        try {
            charge(number, total(legs));
        } catch (Refused declined) {
            return new String[]{token, declined.getMessage(), "false"};
        }
        return new String[]{token, paid(legs, "CARD"), "true"};
    }

    static String payWithSavedCard(Map<String, String> p) {
        Customer c = customer(Api.s(p, "CustomerGuid"));
        Card card = savedCard(c, Api.s(p, "Token"), Api.s(p, "CVV"));
        List<Booking> legs = legs(c.guid, Api.s(p, "BookingReference"), Api.s(p, "PayLinkedBooking").equals("true"));
        charge(card.number, total(legs));
        return paid(legs, "CARD");
    }

    // ---- promotions ----

    static synchronized List<JSONObject> promotions() {
        if (promotions == null) {
            List<JSONObject> list = new ArrayList<>();
            try {
                JSONArray a = new JSONArray(StubBackend.readData("promotions.json"));
                for (int i = 0; i < a.length(); i++)
                    list.add(a.getJSONObject(i));
            } catch (JSONException e) {
                throw new IllegalStateException("promotions.json: " + e.getMessage(), e);
            }
            promotions = list;
        }
        return promotions;
    }

    static JSONObject promotion(String code) {
        for (JSONObject o : promotions())
            if (!code.trim().isEmpty() && o.optString("PromoCode").equalsIgnoreCase(code.trim()))
                return o;
        return null;
    }

    static void claim(String customerGuid, String code) {
        if (customerGuid.trim().isEmpty())
            throw new Refused("Please log in to claim a promotion.");
        Customer c = customer(customerGuid);
        JSONObject o = promotion(code);
        if (o == null)
            throw new Refused("The promotion code " + code.trim() + " is not valid.");
        String promoCode = o.optString("PromoCode");
        if (!started(o.optString("Starts")))
            throw new Refused("The promotion " + promoCode + " has not started yet.");
        if (expired(o.optString("Expires")))
            throw new Refused("The promotion " + promoCode + " has expired.");
        for (Claim k : c.claims)
            if (k.code.equals(promoCode))
                throw new Refused("You have already claimed the promotion " + promoCode + ".");
        c.claims.add(new Claim(nextClaimId++, promoCode, now()));
    }

    static boolean hasPromotions(Customer c) {
        for (Claim k : c.claims)
            if (!expired(promotion(k.code).optString("Expires")))
                return true;
        return false;
    }

    // ---- dates and money ----

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static String iso(LocalDateTime t) {
        return t.format(ISO);
    }

    /** "" never expires. */
    static boolean expired(String expires) {
        return !expires.isEmpty() && LocalDateTime.parse(expires).isBefore(now());
    }

    static boolean started(String starts) {
        return starts.isEmpty() || !LocalDateTime.parse(starts).isAfter(now());
    }

    /** Pence as pounds with two decimals: 1250 is "12.50". */
    static String money(long pence) {
        return String.format(Locale.UK, "%d.%02d", pence / 100, pence % 100);
    }
}
