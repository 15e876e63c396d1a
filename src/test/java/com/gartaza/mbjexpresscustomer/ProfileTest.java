/*
 * Tests the profile screen's display, its update dialog and adding money to the wallet.
 * logInAsAsha goes through the real login screen, so the session holds the seed customer's full
 * details. The update test hands the photo picker a registered content stream and checks that the
 * server stores the picture. The wallet test broadcasts the payment screen's answers and follows
 * the wallet balance and history.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ProfileTest extends AppTestBase {

    /** Logs the seed customer in through the login screen. */
    private void logInAsAsha() throws Exception {
        // The seed customer's number; atOtpPanel brings the login screen to the code panel.
        Login login = atOtpPanel("9876543210");
        type(login, R.id.pass, otpFor("9876543210"));
        login.findViewById(R.id.checkpass).performClick();
        waitForStart(DashBoard.class);
    }

    @Test
    public void profileShowsTheLoginsValuesAndUpdatesThem() throws Exception {
        logInAsAsha();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Name :Asha Rao", text(profile, R.id.UserName));
        assertEquals("Phone :9876543210", text(profile, R.id.office_number));
        assertEquals("E-mail :asha@mail.example", text(profile, R.id.mailId));
        assertEquals("Gender : female", text(profile, R.id.gendr));
        assertEquals("Address : 12 MG Road, Bengaluru", text(profile, R.id.addres));
        waitFor("wallet", () -> ((RecyclerView) profile.findViewById(R.id.wallet_recycler_view)).getAdapter() != null);
        // The shown balance is the server's value for user 1 with "Rs " in front.
        assertEquals("Rs " + server("api/walletdeatils/1").getString("walletbal"), text(profile, R.id.wallet_balance));

        profile.findViewById(R.id.update_profile).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.profpic).performClick();
        // Takes the picker request that the picture button started.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers real PNG bytes for the content URI, read from the source tree relative to the
        // working directory, so the screen can open and decode the picked image.
        shadowOf(app.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/drawable/mark.png"))));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) update.findViewById(R.id.name)).setText("Asha R");
        ((EditText) update.findViewById(R.id.address)).setText("5 Park Street");
        ((RadioButton) update.findViewById(R.id.male)).setChecked(true);
        update.findViewById(R.id.passwordsubmit).performClick();

        // The gender label changing is the sign that the update reached the server and the screen
        // reloaded.
        waitFor("updated profile", () -> text(profile, R.id.gendr).equals("Gender : male"));
        assertEquals("Address : 5 Park Street", text(profile, R.id.addres));
        assertEquals("Name :Asha R", text(profile, R.id.UserName));
        // The stored picture must be longer than 100 characters, which shows image data was sent.
        assertTrue(server("api/customerdetails/1").getString("picture").length() > 100);
    }

    @Test
    public void addMoneyCreditsTheWalletWhenThePaymentIsMade() throws Exception {
        SessionManager session = loggedIn(newMobile(), "Uma");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        waitFor("wallet", () -> text(profile, R.id.wallet_balance).equals("Rs 50"));
        profile.findViewById(R.id.addwallet).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) dialog.findViewById(R.id.amount);
        amount.setText("99999999999");
        dialog.findViewById(R.id.addmoney).performClick();
        // An 11-digit amount sets no error on the field.
        assertEquals(null, amount.getError());
        amount.setText("100");
        dialog.findViewById(R.id.addmoney).performClick();
        // Without the payment screen the request ends in this toast.
        waitForToast("Failed: Payment service not available");

        // Only a test plays the payment screen's answers: one without a payment id, which the
        // server refuses, then the payment made.
        app.sendBroadcast(new Intent("ai.devsupport.instamojo").putExtra("response", "orderId=IM122:status=failed"));
        // The answer without a payment id ends in a failure toast and no credit.
        waitForToast("Payment Failure");
        app.sendBroadcast(new Intent("ai.devsupport.instamojo")
                .putExtra("response", "orderId=IM123:paymentId=MOJO456:status=success"));
        // 50 + 100 = 150, on screen and on the server.
        waitFor("wallet credited", () -> text(profile, R.id.wallet_balance).equals("Rs 150"));
        assertEquals("150", server("api/walletdeatils/" + session.getUserID()).getString("walletbal"));
        // The wallet history then holds two entries.
        waitFor("history", () -> ((RecyclerView) profile.findViewById(R.id.wallet_recycler_view)).getAdapter().getItemCount() == 2);
    }
}
