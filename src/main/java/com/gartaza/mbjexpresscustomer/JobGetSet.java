/*
 * Holds one ride as immutable strings. The constructor takes every column of the server's ride
 * record by position and keeps fifteen of them: ids, times, addresses, coordinates, cost,
 * distance, status and the driver's name, image and vehicle. Nothing is parsed or checked, so the
 * getters return exactly the text that was passed in.
 */
package com.gartaza.mbjexpresscustomer;

/**
 * One ride of the customer's order list, with the fields in the server's order.
 */
public class JobGetSet {
    private final String rideid, datetime, timeofpick, pickaddress, dropaddress;
    /**
     * Coordinates stay text; callers must parse them into numbers before they place anything on a
     * map.
     */
    private final String fromlat, fromlong, tolong, tolat, cost, distance, status;
    private final String drivername, driverimage, vehiclename;

    /**
     * Positional: all 26 arguments are Strings, so the compiler can't catch two that are swapped,
     * and the order here has to match the caller's exactly.
     */
    public JobGetSet(String rideid, String passengerid, String driverid, String datetime, String endtime,
                     String timeofpick, String pickaddress, String dropaddress, String fromlat, String fromlong,
                     String tolong, String tolat, String cartypeid, String cost, String distance, String status,
                     String driverrating, String driverfeedback, String customerrating, String customerfeedback,
                     String couponcode, String createdat, String updatedat, String drivername, String driverimage,
                     String vehiclename) {
        this.rideid = rideid;
        this.datetime = datetime;
        this.timeofpick = timeofpick;
        this.pickaddress = pickaddress;
        this.dropaddress = dropaddress;
        this.fromlat = fromlat;
        this.fromlong = fromlong;
        // In the arguments the drop longitude comes before the drop latitude, the reverse of the
        // pick pair just above.
        this.tolong = tolong;
        this.tolat = tolat;
        this.cost = cost;
        this.distance = distance;
        this.status = status;
        this.drivername = drivername;
        this.driverimage = driverimage;
        this.vehiclename = vehiclename;
    }

    public String getRideid() { return rideid; }
    public String getDatetime() { return datetime; }
    public String getTimeofpick() { return timeofpick; }
    public String getPickaddress() { return pickaddress; }
    public String getDropaddress() { return dropaddress; }
    public String getFromlat() { return fromlat; }
    public String getFromlong() { return fromlong; }
    public String getTolat() { return tolat; }
    public String getTolong() { return tolong; }
    public String getDistance() { return distance; }
    public String getStatus() { return status; }
    public String getCost() { return cost; }
    public String getDrivername() { return drivername; }
    public String getDriverimage() { return driverimage; }
    public String getVehiclename() { return vehiclename; }
}
