/*
 * Runs a ride from confirmation to bill against the app's server. ConfirmBooking draws the route,
 * takes the payment mode and a coupon, and places the order, which then either gets a driver or is
 * cancelled after forty seconds. MyService and RideStarted poll the order and hand over to
 * RideFinished and BillnRatings as its status moves through accepted, ridestarted, rideended and
 * COMPLETE. The tests set those statuses through server calls and advance the main looper with
 * idleFor, because the screens and the service poll on timers. bookedRide fills the session as a
 * booking with a driver leaves it, so later screens can start without the booking flow.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class RideTest extends AppTestBase {
    /**
     * Pickup used where a driver is expected to be found; BookingTest's FAR pair is used where
     * none should be.
     */
    private static final String CITY_LAT = "12.9716", CITY_LNG = "77.5946";
    /**
     * Drop point of every order here; the route check and the navigation URI expect these same
     * numbers.
     */
    private static final String DROP_LAT = "12.9352", DROP_LNG = "77.6245";

    /** What HomeFragment hands over when an estimate is confirmed. */
    private ConfirmBooking confirmBooking(String fromLat, String fromLng) {
        AppSingleton.getInstance(app); // made by the screens before this one
        // The esticost of 110 is what WELCOME50 brings down to the 60 that the order check
        // expects.
        Intent intent = new Intent(app, ConfirmBooking.class).putExtra("fromtext", "Street A")
                .putExtra("totext", "Street B").putExtra("fromlati", fromLat).putExtra("fromlong", fromLng)
                .putExtra("tolati", DROP_LAT).putExtra("tolong", DROP_LNG).putExtra("disti", "5")
                .putExtra("categoryname", "Sedan").putExtra("vehicleid", "3").putExtra("capasity", "4")
                .putExtra("categoryimage", "https://backend.example/images/cars/sedan.png").putExtra("esticost", "110");
        return Robolectric.buildActivity(ConfirmBooking.class, intent).setup().get();
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward, running each delayed post that falls due, so
        // timed polls and the forty-second cancel are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void confirmBookingDrawsTheRouteAndTakesPaymentModeAndCoupon() throws Exception {
        loggedIn(newMobile(), "Lata");
        ConfirmBooking booking = confirmBooking(BookingTest.FAR_LAT + "", BookingTest.FAR_LNG + "");
        GoogleMap map = mapOf(booking.getSupportFragmentManager(), R.id.map);
        // The route is drawn after an asynchronous fetch, so the polyline list is polled until it
        // has an entry.
        waitFor("route", () -> !kept(map, "polylines").isEmpty());
        // Point 0 is the pickup passed in; point 1 is DROP_LAT, DROP_LNG.
        List<LatLng> route = points(kept(map, "polylines").get(0));
        assertEquals(BookingTest.FAR_LAT, route.get(0).latitude, 1e-5);
        assertEquals(BookingTest.FAR_LNG, route.get(0).longitude, 1e-5);
        assertEquals(12.9352, route.get(1).latitude, 1e-5);
        assertEquals(77.6245, route.get(1).longitude, 1e-5);
        assertEquals(R.drawable.green, icon(kept(map, "markers").get(0)));

        ((View) booking.findViewById(R.id.paymenttext).getParent()).performClick();
        // The payment chooser is the latest dialog. Picking wallet sets the label and closes the
        // dialog.
        Dialog payment = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.walttext).performClick();
        assertEquals("Wallet", text(booking, R.id.paymenttext));
        assertFalse(payment.isShowing());

        booking.findViewById(R.id.coupon).performClick();
        Dialog coupon = ShadowDialog.getLatestDialog();
        EditText code = (EditText) coupon.findViewById(R.id.editCoupon);
        // An empty code gets an error on the field rather than a toast.
        coupon.findViewById(R.id.buttoncoupon).performClick();
        assertEquals("Please Enter Code ", code.getError());
        code.setText("FREE100");
        coupon.findViewById(R.id.buttoncoupon).performClick();
        // The server rejects FREE100 and accepts WELCOME50.
        waitForToast(" Applied Coupon code is  invalid");
        code.setText("WELCOME50");
        coupon.findViewById(R.id.buttoncoupon).performClick();
        waitForToast(" Applied Coupon code is  success");

        booking.findViewById(R.id.confirmbook).performClick();
        waitFor("order", () -> booking.bookid != null);
        JSONObject order = server("api/orderdetails/" + booking.bookid).getJSONObject("orderdetails");
        assertEquals("WALLET", order.getString("paymode"));
        // The estimate of 110 less the 50 from WELCOME50 gives the 60 stored on the order. The
        // paymode is stored in upper case.
        assertEquals("60", order.getString("cost"));
        // The order is cancelled on the server once it has been checked.
        server("api/cancelorder/" + booking.bookid);
    }

    @Test
    public void bookingFindsADriverAndShowsIt() throws Exception {
        loggedIn(newMobile(), "Mohan");
        ConfirmBooking booking = confirmBooking(CITY_LAT, CITY_LNG);
        booking.findViewById(R.id.confirmbook).performClick();
        // At the city pickup a driver is assigned, and DriverAssigned starts with that driver's
        // name and plate in its extras.
        Intent assigned = waitForStart(DriverAssigned.class);
        JSONObject driver = server("api/getdriverfororder/" + booking.bookid);
        assertEquals(driver.getString("full_name"), assigned.getStringExtra("name"));
        assertEquals(driver.getString("plate_no"), assigned.getStringExtra("vnum"));
        // The booking id is also stored as the session's order id.
        assertEquals(booking.bookid, new SessionManager(app).getOrderID());

        DriverAssigned screen = Robolectric.buildActivity(DriverAssigned.class, assigned).setup().get();
        assertEquals(driver.getString("full_name"), text(screen, R.id.drivername));
        assertEquals("Street A", text(screen, R.id.pick));
        // Setting up DriverAssigned starts MyService to follow the order.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        server("api/cancelorder/" + booking.bookid);
    }

    @Test
    public void bookingWithNoDriverNearIsCancelledAfterFortySeconds() throws Exception {
        loggedIn(newMobile(), "Nina");
        ConfirmBooking booking = confirmBooking(BookingTest.FAR_LAT + "", BookingTest.FAR_LNG + "");
        booking.findViewById(R.id.confirmbook).performClick();
        waitFor("order", () -> booking.bookid != null);
        // 41 s of looper time runs past the forty seconds of waiting for a driver at the far
        // pickup.
        idleFor(41);
        waitFor("cancel", () -> ShadowToast.showedToast("Sorry, no drivers found at this moment"));
        assertEquals("cancelled", server("api/oredrstatus/" + booking.bookid).getString("status"));
        // After the cancel, the session's order id is back to "default".
        assertEquals("default", new SessionManager(app).getOrderID());
    }

    /** The session that a booking with a driver leaves, for a new order; returns the order id. */
    private String bookedRide(SessionManager session, String paymode) throws Exception {
        // The order is placed straight on the server with vehicle id 3 and the city pickup. The
        // session fields then match what a booking with a driver would leave.
        String id = BookingTest.order(session.getUserID(), "3", CITY_LAT, CITY_LNG, DROP_LAT, DROP_LNG, paymode);
        session.setOrderID(id);
        session.setBookid(id);
        session.setPickLat(CITY_LAT);
        session.setPickLon(CITY_LNG);
        session.setDropLat(DROP_LAT);
        session.setDropLon(DROP_LNG);
        session.setDropAddress("Street B");
        return id;
    }

    private MyService followRide() {
        Intent start = new Intent(app, MyService.class);
        // create followed by startCommand with flags 0 and start id 1 runs the service as a
        // startService call would.
        return Robolectric.buildService(MyService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void myServiceFollowsTheOrderAndOpensRideStartedWhenTheRideStarts() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Om");
        String id = bookedRide(session, "CASH");
        MyService service = followRide();
        // The service copies the server's ride status into the session; "accepted" shows it has
        // polled at least once.
        waitFor("accepted", () -> session.getRideStatus().equals("accepted"));
        server("stub/driver/" + id + "/ridestarted");
        // Five seconds of looper time lets the next poll see ridestarted.
        idleFor(5);
        Intent started = waitForStart(RideStarted.class);
        // RideStarted is opened from a service context, and Android starts an activity from a
        // non-activity context only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        server("stub/driver/" + id + "/rideended");
        idleFor(5);
        waitFor("rideended", () -> session.getRideStatus().equals("rideended"));
        // Once it sees rideended, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        server("stub/driver/" + id + "/COMPLETE");
    }

    @Test
    public void rideStartedSendsSosNavigatesAndOpensTheBillWhenTheRideEnds() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Pooja");
        String id = bookedRide(session, "CASH");
        server("stub/driver/" + id + "/ridestarted");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.95);
        fix.setLongitude(77.61);
        fix.setAccuracy(20);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix at 12.95, 77.61 is where RideStarted centres its map during
        // setup.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        RideStarted ride = Robolectric.buildActivity(RideStarted.class).setup().get();
        GoogleMap map = mapOf(ride.getSupportFragmentManager(), R.id.ridestartedmap);
        assertEquals(12.95, map.getCameraPosition().target.latitude, 1e-9);
        Intent locating = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), locating.getComponent().getClassName());
        // Robolectric only records the service start, so the test builds LocationService by hand
        // from that same intent.
        Robolectric.buildService(LocationService.class, locating).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The simulated fix goes through LocationService into the session, stored as strings.
        assertEquals("12.95", session.getPresentLati());
        assertEquals("77.61", session.getPresentLongi());
        Location moved = new Location(fix);
        moved.setLatitude(12.96);
        // 10,000,000,000 ns places this fix 10 s after the first one in elapsed time.
        moved.setElapsedRealtimeNanos(10_000_000_000L); // the next update the screen asked for
        shadowOf(locations).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera follows the moved fix to 12.96.
        assertEquals(12.96, map.getCameraPosition().target.latitude, 1e-9);

        ride.findViewById(R.id.sostxt).performClick();
        waitForToast("Emergency notified to Admin");
        ride.findViewById(R.id.direction).performClick();
        Intent navigation = shadowOf(app).getNextStartedActivity();
        // Navigation targets the drop point that bookedRide set, with mode d.
        assertEquals("google.navigation:q=12.9352,77.6245&mode=d", navigation.getDataString());

        // MyService is started again so that it and RideStarted are both polling when the ride
        // ends.
        followRide();
        server("stub/driver/" + id + "/rideended");
        waitFor("the bill", () -> {
            idleFor(1); // MyService and RideStarted each look every 5 s
            // peek leaves the intent queued for waitForStart below.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(RideFinished.class.getName());
        });
        Intent finished = waitForStart(RideFinished.class);
        assertEquals(id, finished.getStringExtra("bookid"));
        // The fare of 110 is kept in the session as the bill cost.
        assertEquals("110", session.getBillCost());
        // RideStarted finishes itself when it hands over to RideFinished.
        assertTrue(ride.isFinishing());
        server("stub/driver/" + id + "/COMPLETE");
    }

    @Test
    public void rideScreenTakesAFixBeforeItsMapAndStopsPollingWhenClosed() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Qadir");
        String id = bookedRide(session, "CASH");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.95);
        fix.setLongitude(77.61);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<RideStarted> ride = Robolectric.buildActivity(RideStarted.class).create();
        ride.get().onConnected(null); // Play services can answer before the map is ready
        ride.start().resume().visible();
        // RideStarted.handler is static, so a queued runnable would outlive the screen. The two
        // checks show the poll is queued while resumed and removed by destroy.
        assertTrue(RideStarted.handler.hasCallbacks(ride.get().runnable));
        ride.pause().stop().destroy();
        assertFalse(RideStarted.handler.hasCallbacks(ride.get().runnable));
        server("api/cancelorder/" + id);
    }

    /** RideFinished as RideStarted opens it once the ride has ended. */
    private ActivityController<RideFinished> rideFinished(SessionManager session, String id) throws Exception {
        // The driver's order moves through ridestarted to rideended and the session is marked to
        // match. A RideStarted set up now starts RideFinished at once, and that intent is used to
        // build the screen.
        server("stub/driver/" + id + "/ridestarted");
        server("stub/driver/" + id + "/rideended");
        session.setRideStatus("rideended");
        Robolectric.buildActivity(RideStarted.class).setup();
        return Robolectric.buildActivity(RideFinished.class, waitForStart(RideFinished.class)).setup();
    }

    @Test
    public void rideFinishedShowsTheFareAndCollectFareOpensTheBill() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Rahul");
        String id = bookedRide(session, "WALLET");
        ActivityController<RideFinished> screen = rideFinished(session, id);
        RideFinished finished = screen.get();
        // With WALLET paymode the wallet's 50 comes off the fare of 110, leaving 60 to pay in
        // cash.
        assertEquals("Rs 110.0", text(finished, R.id.pricee));
        assertEquals("5Km", text(finished, R.id.distance));
        assertEquals("1 minutes", text(finished, R.id.time));
        assertEquals("Rs 6", text(finished, R.id.gst));
        assertEquals("Rs 2", text(finished, R.id.waitingcharges));
        assertEquals("- Rs. 50.0", text(finished, R.id.walletdeduction));
        assertEquals("Rs. 60.0", text(finished, R.id.cashamount));
        assertEquals("Wallet", text(finished, R.id.paymenttext));
        finished.onBackPressed();
        // Back is refused with a toast until the fare is collected.
        assertEquals("Collect Fare to End Ride", ShadowToast.getTextOfLatestToast());

        finished.findViewById(R.id.collectfare).performClick();
        Intent bill = waitForStart(BillnRatings.class);
        assertEquals("Completed", bill.getStringExtra("paymentstatus"));
        // Collecting the fare sets the session's order id to "noorder" and opens BillnRatings
        // marked Completed.
        assertEquals("noorder", session.getOrderID());
        BillnRatings billScreen = Robolectric.buildActivity(BillnRatings.class, bill).setup().get();
        assertEquals("Rs 110", text(billScreen, R.id.billcost));
        assertEquals("5 Km", text(billScreen, R.id.billdistance));
        assertEquals("1 minutes", text(billScreen, R.id.billtime));
        // Like RideStarted, the poll runnable stays queued on the static handler while the screen
        // lives and is removed on destroy.
        assertTrue(RideFinished.handler.hasCallbacks(finished.runnable));
        screen.pause().stop().destroy();
        assertFalse(RideFinished.handler.hasCallbacks(finished.runnable));
        server("stub/driver/" + id + "/COMPLETE");
    }

    @Test
    public void aCompletedOrderOpensTheBill() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Sunil");
        String id = bookedRide(session, "CASH");
        RideFinished finished = rideFinished(session, id).get();
        // With CASH, nothing is taken from the wallet.
        assertEquals("- Rs. 0.0", text(finished, R.id.walletdeduction));
        server("stub/driver/" + id + "/COMPLETE");
        // After COMPLETE, the next five-second poll opens the bill, without a cost extra, and
        // finishes RideFinished.
        idleFor(5);
        Intent bill = waitForStart(BillnRatings.class);
        assertFalse(bill.hasExtra("cost"));
        assertTrue(finished.isFinishing());
    }

    @Test
    public void addMoneyChecksTheAmountAndThePaymentServiceAnswersUnpaid() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Tara");
        String id = bookedRide(session, "CASH");
        RideFinished finished = rideFinished(session, id).get();
        finished.findViewById(R.id.addtowallet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) dialog.findViewById(R.id.amount);
        dialog.findViewById(R.id.addmoney).performClick();
        // Both an empty amount and 5 are refused on the field; the second error names Rs 10 as the
        // minimum.
        assertEquals("Enter Amount to Proceed", amount.getError());
        amount.setText("5");
        dialog.findViewById(R.id.addmoney).performClick();
        assertEquals("Minimum Amount is Rs 10", amount.getError());
        amount.setText("100");
        dialog.findViewById(R.id.addmoney).performClick();
        // 100 passes the checks, but the payment service answers that it is unavailable, so the
        // wallet balance stays at 50.
        waitForToast("Failed: Payment service not available");
        assertEquals("50", server("api/walletdeatils/" + session.getUserID()).getString("walletbal"));
        server("stub/driver/" + id + "/COMPLETE");
    }

    @Test
    public void rideScreenShowsItsMarkerAtTheFixedPoint() throws Exception {
        Ride ride = Robolectric.buildActivity(Ride.class).setup().get();
        GoogleMap map = mapOf(ride.getSupportFragmentManager(), R.id.map);
        // The marker is placed only once the map is ready, so the camera is polled until it
        // centres at latitude -34. Longitude 151 is then compared with delta 0.
        waitFor("marker", () -> map.getCameraPosition().target.latitude == -34);
        Object marker = kept(map, "markers").get(0);
        assertEquals(151, ((com.google.android.gms.maps.model.Marker) marker).getPosition().longitude, 0);
        assertEquals(151, map.getCameraPosition().target.longitude, 0);
    }
}
