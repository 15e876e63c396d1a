/*
 * Reacts to incoming SMS broadcasts by rebuilding each message from the raw PDUs in the "pdus"
 * extra. For messages from the two service sender ids, it passes the body to Login.recivedSms,
 * which fills the OTP field of the shown Login screen through its static password field. Any
 * failure, such as a missing "pdus" array, is caught and ignored, so the receiver returns without
 * effect.
 */
package com.gartaza.mbjexpresscustomer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class IncomingSms extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            try {
                Object[] pdus = (Object[]) data.get("pdus");
                for (int i = 0; i < pdus.length; i++) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String sender = sms.getDisplayOriginatingAddress();
                    String message = sms.getDisplayMessageBody();
                    try {
                        // Only OTP messages from the service's sender ids are passed on
                        if (sender.equals("IM-SHIPCO")) {
                            // A fresh Login instance is enough here because recivedSms only writes
                            // to the static password field that the visible screen bound in its
                            // onCreate.
                            Login l = new Login();
                            l.recivedSms(message);
                        } else if (sender.equals("HP-SHIPCO")) {
                            Login l = new Login();
                            l.recivedSms(message);
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
