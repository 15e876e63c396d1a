/*
 * Drives the booking home screen under Robolectric against the test server. dashAt installs a last
 * known GPS location before the dashboard is built, pickPlace answers the place picker through the
 * shadow activity's result queue, and PhoneGeocoder makes address text predictable so it can be
 * compared with addressOf. The helpers build on one another: dashAt feeds placed, placed feeds
 * estimates, and each test starts from one of them. order creates server orders the same way the
 * booking screen does, and tap lays out a list and touches one row; both are also used by
 * DashBoardTest and HistoryTest.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class BookingTest extends AppTestBase {
    /**
     * Two points far apart; the far one is where rideNowNeedsPickupAndDropAndACabNear expects the
     * "No cabs found at the moment" toast.
     */
    static final double CITY_LAT = 12.9716, CITY_LNG = 77.5946;
    static final double FAR_LAT = 28.6139, FAR_LNG = 77.2090;

    /** An order made on the server as the booking screen makes it; returns its id. */
    static String order(String customerId, String carId, String fromLat, String fromLng, String toLat,
                        String toLng, String paymode) throws Exception {
        // Distance "5" and cost "110" are fixed, so orders differ only in customer, car,
        // coordinates and pay mode; the response's "orderid" is what the server uses to cancel or
        // look up the order later.
        return call("api/createorder", new JSONObject().put("usertoken", customerId).put("from", "Street A")
                .put("to", "Street B").put("carid", carId).put("flati", fromLat).put("flong", fromLng)
                .put("tlati", toLat).put("tlong", toLng).put("distance", "5").put("cost", "110")
                .put("paymode", paymode).put("bookingtype", "general").put("cpncode", "")).getString("orderid");
    }

    private DashBoard dashAt(double lat, double lng) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // The location must be set before the activity is built, because setup() runs create,
        // start and resume, and the home screen reads the pickup from it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return Robolectric.buildActivity(DashBoard.class).setup().get();
    }

    private static HomeFragment home(DashBoard dash) {
        // The home screen is expected to be the fragment in R.id.main; the cast throws if another
        // fragment sits there.
        return (HomeFragment) dash.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /** Plays the place picker: answers the screen's last request with the picked place. */
    private static void pickPlace(Activity screen, String name, double lat, double lng) {
        // Takes the next queued start-for-result request, so each call must follow exactly one
        // click that opened the picker; with none queued this throws.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", request.getAction());
        // The result carries the name, an address of name + " Road", and the coordinates as double
        // extras.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("name", name)
                .putExtra("address", name + " Road").putExtra("lat", lat).putExtra("lng", lng));
    }

    private static String pickup(HomeFragment home) {
        return home.fragHome_pickUpLocation.getText().toString();
    }

    private static String drop(HomeFragment home) {
        return home.fragHome_dropLocation.getText().toString();
    }

    @Test
    public void homeMapShowsFreeDriversAndFillsPickupAndDrop() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Isha");
        DashBoard dash = dashAt(CITY_LAT, CITY_LNG);
        HomeFragment home = home(dash);
        GoogleMap map = mapOf(home.getChildFragmentManager(), R.id.map);
        // The pickup text is geocoded from the faked location, so it becomes "Street at 12.9716,
        // 77.5946".
        waitFor("pickup address", () -> pickup(home).equals(PhoneGeocoder.addressOf(CITY_LAT, CITY_LNG)));
        // The number of free drivers on the server is the number of markers the map must keep.
        int free = new JSONArray(fetch("api/availabledriver", null)).length();
        waitFor("driver markers", () -> kept(map, "markers").size() == free);
        List<Integer> icons = new ArrayList<>();
        for (Object marker : kept(map, "markers")) {
            icons.add(icon(marker));
        }
        // Each vehicle category has its own marker icon, and the free drivers must cover all
        // three.
        assertTrue(icons.contains(R.drawable.auto) && icons.contains(R.drawable.carmarker) && icons.contains(R.drawable.bike));

        // An order for car "1" near the pickup makes one driver busy; moving the main looper on by
        // four seconds lets the periodic refresh run, so the marker count drops by one.
        String busy = order(session.getUserID(), "1", "12.9740", "77.5960", "12.99", "77.61", "CASH");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("markers refreshed", () -> kept(map, "markers").size() == free - 1);
        // Cancelling the order frees the driver again.
        server("api/cancelorder/" + busy);

        home.fragHome_dropLocation.performClick();
        pickPlace(dash, "Airport", 13.1986, 77.7066);
        assertEquals(View.VISIBLE, home.red.getVisibility());
        // The drop text is geocoded again from the camera target rather than taken from the
        // picker's "Airport" name, so it matches addressOf at the picked point.
        waitFor("drop re-geocoded at the camera", () -> drop(home).equals(PhoneGeocoder.addressOf(13.1986, 77.7066)));

        home.fragHome_pickUpLocation.performClick(); // shows the pickup pin again
        // The second click opens the picker, whose request pickPlace then takes.
        home.fragHome_pickUpLocation.performClick();
        pickPlace(dash, "Station", 12.9770, 77.5700);
        waitFor("pickup re-geocoded at the camera", () -> pickup(home).equals(PhoneGeocoder.addressOf(12.9770, 77.5700)));
        // The camera moves to the picked pickup, to within 1e-9 degrees.
        assertEquals(12.9770, map.getCameraPosition().target.latitude, 1e-9);
    }

    /** Pickup from the device, drop from the picker. */
    private HomeFragment placed(double lat, double lng, double dropLat, double dropLng) throws Exception {
        loggedIn(newMobile(), "Jaya");
        DashBoard dash = dashAt(lat, lng);
        HomeFragment home = home(dash);
        // Only waits for some pickup text, since callers pass their own coordinates.
        waitFor("pickup address", () -> pickup(home).length() > 0);
        home.fragHome_dropLocation.performClick();
        pickPlace(dash, "Lake", dropLat, dropLng);
        waitFor("drop", () -> drop(home).length() > 0);
        return home;
    }

    /** Pickup from the device, drop from the picker, then Ride now. */
    private HomeFragment estimates(double lat, double lng, double dropLat, double dropLng) throws Exception {
        HomeFragment home = placed(lat, lng, dropLat, dropLng);
        home.ridnow.performClick();
        return home;
    }

    @Test
    public void rideNowListsTheFareOfEachCategoryWithACabNear() throws Exception {
        HomeFragment home = estimates(CITY_LAT, CITY_LNG, 12.9352, 77.6245);
        waitFor("estimates", () -> home.estirel.getVisibility() == View.VISIBLE);
        assertEquals(5, home.di); // 5.2 km from the map web service, whole kilometres
        EstiGetSet auto = home.arrayEsti.get(0);
        assertEquals("Auto", auto.getName());
        // The Auto fare for the 5 km in home.di is 25 + 8 × 5 = 65.
        assertEquals(String.valueOf(25 + 8 * 5), auto.getPricerange());
        assertTrue(home.arrayEsti.size() > 1);
        // The list shows one row per estimate.
        assertEquals(home.arrayEsti.size(), home.estimate.getAdapter().getItemCount());
    }

    @Test
    public void tappingTheSelectedCategoryListsTheFares() throws Exception {
        HomeFragment home = placed(CITY_LAT, CITY_LNG, 12.9352, 77.6245);
        // The first click selects the category; clicking its selected view then lists the fares,
        // as Ride now does.
        home.hatchback.performClick();
        home.hatchbackclick.performClick();
        waitFor("estimates", () -> home.estirel.getVisibility() == View.VISIBLE);
        assertEquals(5, home.di);
    }

    @Test
    public void homeWithoutAFixKeepsItsPickupAndStopsRefreshingWhenClosed() throws Exception {
        loggedIn(newMobile(), "Leela");
        // No location is installed here, unlike dashAt, so the locate button leaves the pickup
        // empty.
        ActivityController<DashBoard> dash = Robolectric.buildActivity(DashBoard.class).setup();
        HomeFragment home = home(dash.get());
        mapOf(home.getChildFragmentManager(), R.id.map);
        home.loc.performClick();
        assertEquals("", pickup(home));
        // The refresh runnable is posted on a static handler, so it would outlive the screen
        // unless destroying the dashboard removes it.
        assertTrue(HomeFragment.handler.hasCallbacks(home.runnable));
        dash.destroy();
        assertFalse(HomeFragment.handler.hasCallbacks(home.runnable));
    }

    @Test
    public void rideNowNeedsPickupAndDropAndACabNear() throws Exception {
        loggedIn(newMobile(), "Kamal");
        HomeFragment home = home(Robolectric.buildActivity(DashBoard.class).setup().get());
        // Pickup is checked before drop, so the first toast names the pickup.
        home.ridnow.performClick();
        assertEquals("Select Pickup Location", ShadowToast.getTextOfLatestToast());
        // Text in the pickup field is enough to pass the pickup check.
        home.fragHome_pickUpLocation.setText("Street");
        home.ridnow.performClick();
        assertEquals("Select Drop Location", ShadowToast.getTextOfLatestToast());

        // With no cab near the far point, Ride now ends in the toast.
        estimates(FAR_LAT, FAR_LNG, 28.5562, 77.1000);
        waitForToast("No cabs found at the moment");
    }

    /** Taps a row of a list as a finger does. */
    static void tap(android.support.v7.widget.RecyclerView list, int position) {
        // A fixed 480 × 800 measure and layout makes the layout manager bind rows; without it
        // findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches the middle of the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the list takes it as
        // a tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void choosingAnEstimateConfirmsWithItsValues() throws Exception {
        HomeFragment home = estimates(CITY_LAT, CITY_LNG, 12.9352, 77.6245);
        waitFor("estimates", () -> home.estirel.getVisibility() == View.VISIBLE);
        EstiGetSet second = home.arrayEsti.get(1);
        tap(home.estimate, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the chosen category's name, with "*" added after its price.
        assertEquals(second.getName(), text(dialog.findViewById(android.R.id.content), R.id.cabnamee));
        assertEquals(second.getPricerange() + "*", text(dialog.findViewById(android.R.id.content), R.id.pricee));
        dialog.findViewById(R.id.confirm).performClick();
        Intent confirm = waitForStart(ConfirmBooking.class);
        assertEquals(second.getCarid(), confirm.getStringExtra("vehicleid"));
        assertEquals(second.getPricerange(), confirm.getStringExtra("esticost"));
        // The confirm screen gets the pickup as String.valueOf(CITY_LAT), that is "12.9716", and
        // the whole-kilometre distance "5".
        assertEquals(String.valueOf(CITY_LAT), confirm.getStringExtra("fromlati"));
        assertEquals("12.9352", confirm.getStringExtra("tolati"));
        assertEquals("5", confirm.getStringExtra("disti"));
    }
}
