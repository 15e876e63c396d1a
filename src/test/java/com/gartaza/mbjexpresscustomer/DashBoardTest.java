/*
 * Exercises the dashboard's navigation drawer and its back handling. select fires a menu item by
 * id on the NavigationView, and each test then checks the result of that item: a started activity,
 * a toast, or a change in the session. The support test makes orders with BookingTest.order and
 * checks that each time support opens, it carries the newest of them.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashBoardTest extends AppTestBase {

    private void select(DashBoard dash, int item) {
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void drawerShowsTheCustomerAndEachItemDoesItsPart() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Farah Ali");
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        View header = ((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header's balance is loaded from the server, so the test waits for it; the name is
        // set from the session.
        waitFor("wallet balance", () -> text(header, R.id.waltbalnc).equals("Wallet Balance : \u20B9 50"));
        assertEquals("Farah Ali", text(header, R.id.pfnm));

        select(dash, R.id.nav_camera);
        waitForStart(Profile.class);
        select(dash, R.id.nav_gallery);
        waitForStart(RideHistoy.class);
        select(dash, R.id.nav_noti);
        waitForStart(NotificationList.class);
        select(dash, R.id.nav_share);
        waitForStart(ReferNEarn.class);
        select(dash, R.id.nav_manage);
        // Support needs a ride, so a customer with none gets a toast instead of a screen.
        waitForToast("No Rides Yet");

        select(dash, R.id.nav_rental);
        assertEquals("Rental booking is turned ON", ShadowToast.getTextOfLatestToast());
        // Turning rental on also stores "rental" as the session's booking type; selecting the item
        // again turns it off.
        assertEquals("rental", session.getBookingType());
        select(dash, R.id.nav_rental);
        assertEquals("Rental booking is turned OFF", ShadowToast.getTextOfLatestToast());

        select(dash, R.id.nav_logout);
        Intent login = waitForStart(Login.class);
        // Logout starts Login with the task cleared, empties the stored user id and finishes the
        // dashboard.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", session.getUserID());
        assertTrue(dash.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        loggedIn(newMobile(), "Gopal");
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        dash.onBackPressed();
        // The first back press only warns; the second starts the home screen.
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        dash.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void supportOpensWithTheLatestRide() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Hari");
        // The first order is older; support must pick the second.
        BookingTest.order(session.getUserID(), "2", "28.6139", "77.2090", "28.6300", "77.2200", "CASH");
        String latest = BookingTest.order(session.getUserID(), "1", "28.6139", "77.2090", "12.9352", "77.6245", "CASH");
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        select(dash, R.id.nav_manage);
        Intent support = waitForStart(Support.class);
        assertEquals(latest, support.getStringExtra("bookid"));
        // Support gets the latest order's drop coordinates as extras.
        assertEquals("12.9352", support.getStringExtra("tolat"));
        assertEquals("77.6245", support.getStringExtra("tolong"));
        Support screen = Robolectric.buildActivity(Support.class, support).setup().get();
        android.widget.LinearLayout details = (android.widget.LinearLayout) screen.findViewById(R.id.details);
        // The second row of the details layout shows the booking id.
        assertEquals("Booking ID : " + latest, ((android.widget.TextView) details.getChildAt(1)).getText().toString());

        // An order made after support was first opened must be the one picked the next time, so
        // the latest ride is looked up again on each selection.
        String newer = BookingTest.order(session.getUserID(), "2", "28.6139", "77.2090", "28.6300", "77.2200", "CASH");
        select(dash, R.id.nav_manage);
        assertEquals(newer, waitForStart(Support.class).getStringExtra("bookid"));
    }
}
