/*
 * Wraps one private SharedPreferences file. Each getter reads a String key with its own fallback
 * value, and each setter writes one key with apply, which updates the in-memory values at once and
 * saves to disk in the background. Every SessionManager, built from any Context, reads the same
 * file, so a value set by one screen or service is seen by the next. logoutUser clears every key
 * and starts Login in a fresh task.
 */
package com.gartaza.mbjexpresscustomer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in customer's values and the current ride's state in SharedPreferences, all as
 * Strings. Getters never return null: each falls back to the default the screens check for.
 */
public class SessionManager {
    /**
     * The file name; changing it would make existing installs start with an empty session.
     */
    private static final String PREF_NAME = "MBJExpressCustomer";

    /**
     * Kept only so logoutUser can start Login.
     */
    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        // The platform caches SharedPreferences by name, so instances built in onCreate or
        // onStartCommand share one object and see each other's writes at once.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The fallback is returned only when the key is absent, for example after logoutUser clears
     * the file; a value that was stored comes back as stored.
     */
    private String get(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    private void set(String key, String value) {
        // apply does not block and reports no failure. Putting null removes the key, so the next
        // get returns its fallback.
        pref.edit().putString(key, value).apply();
    }

    /**
     * The only boolean in the file, stored under isLoggedIn; the clear in logoutUser resets it
     * too.
     */
    public void setLogin() { pref.edit().putBoolean("isLoggedIn", true).apply(); }

    /** Clears the whole session and shows Login as a new task. */
    public void logoutUser() {
        // The clear reaches the in-memory values before Login starts, so Login already reads an
        // empty session even if the disk write hasn't finished.
        pref.edit().clear().apply();
        Intent intent = new Intent(context, Login.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, so Back can't
        // return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Profile getters mostly fall back to blank, but getImgUrl falls back to DEFAULT, which
     * callers can test for.
     */
    public String getUserID() { return get("userId", ""); }
    public void setUserID(String value) { set("userId", value); }
    public String getUserName() { return get("userName", ""); }
    public void setUserName(String value) { set("userName", value); }
    public void setFirstName(String value) { set("firstName", value); }
    public String getEmail() { return get("email", ""); }
    public void setEmail(String value) { set("email", value); }
    public String getPhone() { return get("phone", ""); }
    public void setPhone(String value) { set("phone", value); }
    public String getImgUrl() { return get("imgUrl", "DEFAULT"); }
    public void setImgUrl(String value) { set("imgUrl", value); }
    public void setCreated(String value) { set("created", value); }
    public String getReferCode() { return get("referCode", ""); }
    public void setReferCode(String value) { set("referCode", value); }
    public void setNotificationid(String value) { set("notificationId", value); }

    public void setGender(String value) { set("gender", value); }
    public String getGender() { return get("gender", "First Name"); }
    public void setAddress(String value) { set("address", value); }
    public String getAddress() { return get("address", "Address 2"); }

    /** The booking type: general, rental or outstation. */
    public String getBookingType() { return get("bookingType", "general"); }
    public void setBookingType(String value) { set("bookingType", value); }

    /**
     * With nothing stored, the ride status reads norides and the order id reads noorder, which
     * makes MyService stop; the other ride, driver and bill getters read default.
     */
    public String getRideStatus() { return get("rideStatus", "norides"); }
    public void setRideStatus(String value) { set("rideStatus", value); }
    public String getOrderID() { return get("orderId", "noorder"); }
    public void setOrderID(String value) { set("orderId", value); }
    public String getBookid() { return get("bookId", "default"); }
    public void setBookid(String value) { set("bookId", value); }
    public String getPickLat() { return get("pickLat", "default"); }
    public void setPickLat(String value) { set("pickLat", value); }
    public String getPickLon() { return get("pickLon", "default"); }
    public void setPickLon(String value) { set("pickLon", value); }
    public String getDropLat() { return get("dropLat", "default"); }
    public void setDropLat(String value) { set("dropLat", value); }
    public String getDropLon() { return get("dropLon", "default"); }
    public void setDropLon(String value) { set("dropLon", value); }
    public String getDropAddress() { return get("dropAddress", "default"); }
    public void setDropAddress(String value) { set("dropAddress", value); }
    public void setPickAddress(String value) { set("pickAddress", value); }
    public void setTravelDistance(String value) { set("travelDistance", value); }
    /**
     * Written by LocationService from each accurate fix, so it reads default until the first such
     * fix arrives.
     */
    public String getPresentLati() { return get("presentLat", "default"); }
    public void setPresentLati(String value) { set("presentLat", value); }
    public String getPresentLongi() { return get("presentLon", "default"); }
    public void setPresentLongi(String value) { set("presentLon", value); }

    public String getDriverID() { return get("driverId", "default"); }
    public void setDriverID(String value) { set("driverId", value); }
    public String getDriverName() { return get("driverName", "default"); }
    public void setDriverName(String value) { set("driverName", value); }
    public String getDriverPhone() { return get("driverPhone", "default"); }
    public void setDriverPhone(String value) { set("driverPhone", value); }
    public String getDriverImage() { return get("driverImage", "default"); }
    public void setDriverImage(String value) { set("driverImage", value); }
    public void setDriverLat(String value) { set("driverLat", value); }
    public void setDriverLon(String value) { set("driverLon", value); }
    public String getVehicleName() { return get("vehicleName", "default"); }
    public void setVehicleName(String value) { set("vehicleName", value); }
    public String getVehicleNo() { return get("vehicleNo", "default"); }
    public void setVehicleNo(String value) { set("vehicleNo", value); }
    public void setVehicleColor(String value) { set("confirmCode", value); }

    public String getBillPickLat() { return get("billPickLat", "default"); }
    public void setBillPickLat(String value) { set("billPickLat", value); }
    public String getBillPickLon() { return get("billPickLon", "default"); }
    public void setBillPickLon(String value) { set("billPickLon", value); }
    public String getBillDropLat() { return get("billDropLat", "default"); }
    public void setBillDropLat(String value) { set("billDropLat", value); }
    public String getBillDropLon() { return get("billDropLon", "default"); }
    public void setBillDropLon(String value) { set("billDropLon", value); }
    /**
     * BillnRatings shows these with units added, so a bill value that was never set appears as,
     * for example, Rs default.
     */
    public String getBillDistance() { return get("billDistance", "default"); }
    public void setBillDistance(String value) { set("billDistance", value); }
    public String getBillTime() { return get("billTime", "default"); }
    public void setBillTime(String value) { set("billTime", value); }
    public String getBillCost() { return get("billCost", "default"); }
    public void setBillCost(String value) { set("billCost", value); }
    /** The bill's payment mode: CASH or WALLET. */
    public String getBillPaymode() { return get("billPaymode", "default"); }
    public void setBillPaymode(String value) { set("billPaymode", value); }
    public void setBillDateTime(String value) { set("billDateTime", value); }
    /** The amount already paid from the wallet. */
    public String getBillPaid() { return get("billPaid", "default"); }
    public void setBillPaid(String value) { set("billPaid", value); }
}
