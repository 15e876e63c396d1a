package com.gartaza.mbjexpresscustomer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-in server (started for the run by
 * stubserver.StartServer): gives each test a fresh app process state, and plays what the phone's
 * owner and the outside world do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public abstract class AppTestBase {
    private static final Random RANDOM = new Random();
    protected Application app;

    /** A new process: no request queue yet, until the first screen makes it. */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = AppSingleton.class.getDeclaredField("mAppSingletonInstance");
        instance.setAccessible(true);
        Object old = instance.get(null);
        if (old != null) {
            ((RequestQueue) field(AppSingleton.class, old, "mRequestQueue")).stop();
            instance.set(null, null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_SMS);
    }

    static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Idles the main looper until the condition holds, for up to 20 s of real time. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("Timed out waiting for " + what);
    }

    /** The map that a SupportMapFragment hands out, from an activity's or a fragment's children. */
    static GoogleMap mapOf(FragmentManager fragments, int id) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(id)).getMapAsync(ready -> map[0] = ready);
        waitFor("map", () -> map[0] != null);
        return map[0];
    }

    /** The markers or polylines that the stand-in map keeps. */
    @SuppressWarnings("unchecked")
    static List<Object> kept(GoogleMap map, String what) {
        try {
            return new ArrayList<>((List<Object>) field(GoogleMap.class, map, what));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object options(Object markerOrPolyline) throws Exception {
        return field(markerOrPolyline.getClass(), markerOrPolyline, "options");
    }

    static int icon(Object marker) throws Exception {
        Object icon = field(MarkerOptions.class, options(marker), "icon");
        return (int) field(icon.getClass(), icon, "resourceId");
    }

    @SuppressWarnings("unchecked")
    static List<LatLng> points(Object polyline) throws Exception {
        return (List<LatLng>) field(PolylineOptions.class, options(polyline), "points");
    }

    static JSONObject server(String path) throws Exception {
        return new JSONObject(fetch(path, null));
    }

    static JSONObject call(String path, JSONObject body) throws Exception {
        return new JSONObject(fetch(path, body));
    }

    /** A request to the stand-in server, as a GET or with a JSON body as a POST. */
    static String fetch(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/" + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String newMobile() {
        return "7" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** The OTP in the last SMS the server sent to that number. */
    static String otpFor(String mobile) throws Exception {
        return server("stub/sms/" + mobile).getString("body").replaceAll("[^0-9]", "");
    }

    /** Registers a customer on the server as the registration screens do, and returns its id. */
    static String newCustomer(String mobile, String name, String referral) throws Exception {
        server("api/customerregistration/" + mobile);
        return call("api/customerregistrationwithotp", new JSONObject().put("mobile", mobile)
                .put("otp", otpFor(mobile)).put("name", name).put("email", "").put("referbycode", referral))
                .getString("api");
    }

    /** The session that a login of a new customer leaves; the customer has a referral bonus. */
    SessionManager loggedIn(String mobile, String name) throws Exception {
        String id = newCustomer(mobile, name, "ASHA101");
        SessionManager session = new SessionManager(app);
        session.setLogin();
        session.setUserID(id);
        session.setUserName(name);
        session.setPhone(mobile);
        return session;
    }

    /** Login, with the number submitted and the OTP panel shown. */
    static Login atOtpPanel(String mobile) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.phone).performClick();
        type(login, R.id.phonenum, mobile);
        login.findViewById(R.id.checknumber).performClick();
        waitFor("OTP panel", () -> login.findViewById(R.id.pas).getVisibility() == View.VISIBLE);
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void waitForToast(String expected) throws InterruptedException {
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }

    /** Waits for the app to start an activity of that class and returns the Intent it used. */
    Intent waitForStart(Class<? extends Activity> screen) throws InterruptedException {
        waitFor(screen.getSimpleName(), () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the screen the app asked for, with the Intent it gave. */
    <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
    }
}
