package com.gartaza.mbjexpresscustomer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Support for the customer's latest ride: shows the ride that DashBoard hands over in the extras.
 */
public class Support extends AppCompatActivity {
    /** Each row is a label and the extra that holds its value. */
    protected String[][] rows = {{"Booking ID", "bookid"}, {"Date", "date"}, {"From", "fromlocation"},
            {"To", "tolocation"}, {"Distance (Km)", "distance"}, {"Fare (Rs)", "cost"}, {"Status", "status"}};
    protected int layout = R.layout.activity_support;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        LinearLayout details = (LinearLayout) findViewById(R.id.details);
        for (String[] row : rows) {
            TextView text = new TextView(this);
            text.setText(row[0] + " : " + getIntent().getStringExtra(row[1]));
            details.addView(text);
        }
    }
}
