package com.gartaza.mbjexpresscustomer;

/**
 * One ride of the history, with its driver and vehicle, from the extras RideHistoy hands over.
 */
public class RideDetails extends Support {
    {
        layout = R.layout.activity_ride_details;
        rows = new String[][]{{"Booking ID", "bookid"}, {"Date", "date"}, {"From", "fromlocation"},
                {"To", "tolocation"}, {"Distance (Km)", "distance"}, {"Fare (Rs)", "cost"}, {"Status", "status"},
                {"Driver", "dname"}, {"Vehicle", "vhnm"}};
    }
}
