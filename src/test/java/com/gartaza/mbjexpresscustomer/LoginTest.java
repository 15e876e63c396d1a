/*
 * Tests the login screen from the launcher entry to a stored session. The number panel checks the
 * number, then either opens the OTP panel or sends an unknown number on to Register. The OTP panel
 * logs in with the code the server sent. smsPdu and pack build a raw GSM SMS-DELIVER PDU, so the
 * screen's SMS receiver gets a broadcast shaped like one from the radio and must take only the
 * code from the service's message.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    private Login numberPanel() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The phone option opens the number panel.
        login.findViewById(R.id.phone).performClick();
        return login;
    }

    private void submitNumber(Login login, String mobile) {
        type(login, R.id.phonenum, mobile);
        login.findViewById(R.id.checknumber).performClick();
    }

    @Test
    public void launcherOpensLogin() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(Login.class.getName(), launcher.activityInfo.name);
    }

    @Test
    public void registeredNumberLogsInWithTheSmsOtp() throws Exception {
        String mobile = newMobile();
        newCustomer(mobile, "Kiran Das", "");
        Login login = numberPanel();
        // Dropping the first digit makes the number too short, and the field shows an error.
        submitNumber(login, mobile.substring(1));
        assertEquals("Invalid Number", ((EditText) login.findViewById(R.id.phonenum)).getError());

        submitNumber(login, mobile);
        waitFor("OTP panel", () -> login.findViewById(R.id.pas).getVisibility() == View.VISIBLE);
        // Picks a code that cannot be the real one: "1111" if the real OTP is "0000", otherwise
        // "0000".
        type(login, R.id.pass, otpFor(mobile).equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.checkpass).performClick();
        waitForToast("Invalid or Expired OTP");

        type(login, R.id.pass, otpFor(mobile));
        login.findViewById(R.id.checkpass).performClick();
        // Logging in starts the dashboard and fills the session with the server's name and the
        // number.
        waitForStart(DashBoard.class);
        SessionManager session = new SessionManager(app);
        assertEquals("Kiran Das", session.getUserName());
        assertEquals(mobile, session.getPhone());
    }

    @Test
    public void unregisteredNumberOpensRegisterWithIt() throws Exception {
        String mobile = newMobile();
        submitNumber(numberPanel(), mobile);
        assertEquals(mobile, waitForStart(Register.class).getStringExtra("phone"));
        // The toast explains why Register opened, and Register gets the typed number as its
        // "phone" extra.
        assertEquals("Mobile number not registered", toast());
    }

    @Test
    public void resendOtpSendsANewSms() throws Exception {
        String mobile = newMobile();
        newCustomer(mobile, "Ravi", "");
        Login login = atOtpPanel(mobile);
        String first = otpFor(mobile);
        server("api/customerloginwithotp/" + mobile + "/" + first); // uses the first OTP up
        login.findViewById(R.id.resendotp).performClick();
        waitForToast("OTP sent to your registered phone number");
        // The code fetched after the resend still logs in, so the resend gave the customer a fresh
        // code.
        assertEquals("Login Successful",
                server("api/customerloginwithotp/" + mobile + "/" + otpFor(mobile)).getString("msg"));
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, as the phone's radio hands it over. */
    static byte[] smsPdu(String sender, String body) {
        byte[] address = pack(sender), text = pack(body);
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // Each character takes 7 bits, counted in 4-bit semi-octets: "VM-OFFERS" has 9 × 7 = 63
        // bits, so (63 + 3) / 4 = 16.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0); // protocol
        pdu.write(0); // GSM 7-bit text
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00}, 0, 7); // time stamp
        // For 7-bit text the length is the number of characters, not of packed bytes.
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** GSM 7-bit packing; the characters used here have the same codes as in ASCII. */
    private static byte[] pack(String text) {
        // Rounds the bits up to whole bytes: 9 characters take (63 + 7) / 8 = 8 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Character i starts at bit i × 7, and only its low 7 bits are packed.
            int bit = i * 7, c = text.charAt(i) & 0x7f;
            // The byte cast drops the bits that do not fit in this byte.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // At offset o the current byte holds 8 − o bits of the character, so for o above 1 the
            // other o − 1 bits go into the next byte; for example the character at bit 7 puts 1
            // bit in byte 0 and 6 bits in byte 1.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }

    private void receiveSms(String sender, String body) {
        // The "pdus" extra is an array of PDUs; running the main looper until idle delivers the
        // broadcast before the caller asserts.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(sender, body)}));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void otpSmsFromTheServiceFillsTheOtpFieldWithTheCodeAlone() throws Exception {
        String mobile = newMobile();
        newCustomer(mobile, "Meena", "");
        Login login = atOtpPanel(mobile);
        // A four-digit code from another sender must leave the field empty.
        receiveSms("VM-OFFERS", "Your OTP for login is 9999 Don't share with anyone");
        assertEquals("", text(login, R.id.pass));

        String sms = server("stub/sms/" + mobile).getString("body");
        // The sender and body are the ones the server recorded for this number, and the field must
        // end up holding the code alone.
        receiveSms(server("stub/sms/" + mobile).getString("sender"), sms);
        assertEquals(otpFor(mobile), text(login, R.id.pass));
    }
}
