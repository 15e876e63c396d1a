/*
 * Drives sign-up from the Register screen through RegisterOTP. Valid input with a referral code
 * ends on DashBoard, with the name in the session and a wallet balance of 50 on the server. A
 * missing name, a short number, an already registered number, and a number taken between sending
 * and checking the OTP are each refused with a field error or a toast.
 */
package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

    /**
     * Register reads the number from the "phone" extra, so each test passes its own number in the
     * starting intent.
     */
    private Register register(String phone) {
        return Robolectric.buildActivity(Register.class, new Intent(app, Register.class).putExtra("phone", phone))
                .setup().get();
    }

    @Test
    public void registerWithReferralCreatesTheCustomerAndOpensDashBoard() throws Exception {
        String mobile = newMobile();
        Register register = register(mobile);
        type(register, R.id.et_name, "Neha Singh");
        type(register, R.id.et_referal, "ASHA101");
        register.findViewById(R.id.btn_signup).performClick();

        RegisterOTP otp = open(RegisterOTP.class);
        otp.findViewById(R.id.checkotp).performClick();
        // An empty OTP gets a field error before the real code is typed.
        assertEquals("enter otp", ((EditText) otp.findViewById(R.id.otp)).getError());
        type(otp, R.id.otp, otpFor(mobile));
        otp.findViewById(R.id.checkotp).performClick();

        waitForStart(DashBoard.class);
        SessionManager session = new SessionManager(app);
        assertEquals("Neha Singh", session.getUserName());
        assertEquals(mobile, server("api/customerdetails/" + session.getUserID()).getString("mobile"));
        // The referral code given at sign-up is expected to leave the new wallet at 50.
        assertEquals("50", server("api/walletdeatils/" + session.getUserID()).getString("walletbal"));
    }

    @Test
    public void registerChecksNameAndPhoneAndRefusesARegisteredNumber() throws Exception {
        // With five digits and no name, the name check fires first; the phone check fires only
        // once a name has been typed.
        Register register = register("98765");
        register.findViewById(R.id.btn_signup).performClick();
        assertEquals("enter name", ((EditText) register.findViewById(R.id.et_name)).getError());
        type(register, R.id.et_name, "Asha");
        register.findViewById(R.id.btn_signup).performClick();
        assertEquals("invalid phone number", ((EditText) register.findViewById(R.id.et_phone)).getError());

        type(register, R.id.et_phone, "9876543210");
        register.findViewById(R.id.btn_signup).performClick();
        // 9876543210 passes the field checks, and the toast shows the server's refusal of it.
        waitForToast("Try Again");
    }

    @Test
    public void aNumberRegisteredMeanwhileIsRefusedAtTheOtp() throws Exception {
        String mobile = newMobile();
        Register register = register(mobile);
        type(register, R.id.et_name, "Sita");
        register.findViewById(R.id.btn_signup).performClick();
        RegisterOTP otp = open(RegisterOTP.class);
        // The OTP is fetched before another customer takes the number, so only the final check can
        // catch the clash.
        String code = otpFor(mobile);
        newCustomer(mobile, "Someone Else", "");
        type(otp, R.id.otp, code);
        otp.findViewById(R.id.checkotp).performClick();
        waitForToast("Email or mobilenumber registered already.Please check");
    }
}
