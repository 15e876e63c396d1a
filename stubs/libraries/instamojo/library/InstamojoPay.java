/* Stand-in for the Instamojo payment library (a billing service, not rebuilt here): written from the app's calls. It never takes a payment. */
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * start() always answers unpaid. The payment screen's answer, were there one, arrives as the
 * "ai.devsupport.instamojo" broadcast that the app registers this receiver for: its "response"
 * extra is handed to onSuccess.
 */
public class InstamojoPay extends BroadcastReceiver {
    private InstapayListener listener;

    public void start(Activity activity, JSONObject pay, final InstapayListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(1, "Payment service not available");
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onSuccess(intent.getStringExtra("response"));
        }
    }
}
