/*
 * Checks the refer-and-earn screen against the server. The code it shows must be the customer's
 * refercode from the server, and its share button must open a chooser whose text starts with the
 * on-screen message and has that code in double quotes.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReferTest extends AppTestBase {

    @Test
    public void referAndEarnShowsTheCodeAndSharesIt() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Yash Mehta");
        String code = server("api/customerdetails/" + session.getUserID()).getString("refercode");
        ReferNEarn refer = Robolectric.buildActivity(ReferNEarn.class).setup().get();
        // The code appears only after an asynchronous load, so the label is polled until it reads
        // exactly the prefix followed by the server's code.
        waitFor("refer code", () -> text(refer, R.id.referalcode).equals("Your referal code : " + code));
        assertTrue(text(refer, R.id.referalmessage).contains("Rs 50"));

        refer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("\"" + code + "\"") && shared.startsWith(text(refer, R.id.referalmessage)));
    }
}
