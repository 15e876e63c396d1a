package com.gartaza.mbjexpresscustomer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The finished ride's bill, read from the session so that it shows however the screen is opened.
 */
public class BillnRatings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billn_ratings);
        SessionManager session = new SessionManager(this);
        ((TextView) findViewById(R.id.billcost)).setText("Rs " + session.getBillCost());
        ((TextView) findViewById(R.id.billdistance)).setText(session.getBillDistance() + " Km");
        ((TextView) findViewById(R.id.billtime)).setText(session.getBillTime() + " minutes");
    }
}
