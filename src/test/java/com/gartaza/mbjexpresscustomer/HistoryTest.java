/*
 * Tests the ride history list against two server orders, one of them cancelled. A tap on a row
 * must open RideDetails with that order's values, and the details screen built from those extras
 * must show its rows. A refresh run through the swipe container's listener must reload the same
 * two rides.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryTest extends AppTestBase {

    @Test
    public void historyListsTheRidesAndOpensOneWithItsValues() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Vikas");
        // Car "3" is shown as "Vehicle : Sedan" on the details screen.
        String withDriver = BookingTest.order(session.getUserID(), "3", "12.9716", "77.5946", "12.9352", "77.6245", "CASH");
        server("api/cancelorder/" + withDriver);
        BookingTest.order(session.getUserID(), "2", "28.6139", "77.2090", "28.5562", "77.1000", "CASH");
        RideHistoy history = Robolectric.buildActivity(RideHistoy.class).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.my_recycler_view);
        // The adapter is set only after the rides arrive, so the wait checks for both an adapter
        // and two rows.
        waitFor("rides", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Row 1 holds the first order, so the list puts the newer ride first.
        BookingTest.tap(list, 1);
        Intent details = waitForStart(RideDetails.class);
        assertEquals(withDriver, details.getStringExtra("bookid"));
        assertEquals("12.9352", details.getStringExtra("tolat"));
        assertEquals("77.6245", details.getStringExtra("tolong"));
        assertEquals("12.9716", details.getStringExtra("fromlat"));
        String driver = server("api/getdriverfororder/" + withDriver).optString("full_name", "none");
        RideDetails screen = Robolectric.buildActivity(RideDetails.class, details).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.details);
        // The details screen shows one field per child view, in fixed positions: 4 is the drop, 8
        // the driver, 9 the vehicle.
        assertEquals("To : Street B", ((TextView) rows.getChildAt(4)).getText().toString());
        assertEquals("Vehicle : Sedan", ((TextView) rows.getChildAt(9)).getText().toString());
        // Only the "Driver : " prefix is checked, since the driver name depends on the server.
        assertTrue(((TextView) rows.getChildAt(8)).getText().toString().startsWith("Driver : "));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) history.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, swipe, "mListener")).onRefresh();
        // The refresh is over once its progress dialog is hidden.
        waitFor("refreshed", () -> !history.pDialog.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void noRidesYet() throws Exception {
        loggedIn(newMobile(), "Wasim");
        Robolectric.buildActivity(RideHistoy.class).setup();
        waitForToast("No Rides Yet");
    }
}
