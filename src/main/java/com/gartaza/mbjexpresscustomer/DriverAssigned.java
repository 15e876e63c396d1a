package com.gartaza.mbjexpresscustomer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the driver given to the booking and the trip's addresses, and starts MyService, which
 * follows the order and opens RideStarted when the ride starts.
 */
public class DriverAssigned extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_assigned);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.drivername)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.driverphone)).setText(intent.getStringExtra("phone"));
        ((TextView) findViewById(R.id.vehicle)).setText(intent.getStringExtra("vname") + "  " + intent.getStringExtra("vnum"));
        ((TextView) findViewById(R.id.pick)).setText(intent.getStringExtra("pick"));
        ((TextView) findViewById(R.id.drop)).setText(intent.getStringExtra("drop"));
        startService(new Intent(this, MyService.class));
    }
}
