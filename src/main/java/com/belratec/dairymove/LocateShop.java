/*
 * Gets the device's GPS position and hands it back to the calling screen as the activity result.
 * onCreate asks for fine location permission if it is missing. locate() then runs either at once
 * or from onRequestPermissionsResult once permission is granted. It passes the last known fix
 * through onLocationChanged and then subscribes for further updates. Each fix is stored in
 * location, shown in position, and enables select. A tap on select returns Lat and Lon extras with
 * RESULT_OK. onDestroy unsubscribes the listener.
 */
package com.belratec.dairymove;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class LocateShop extends AppCompatActivity implements LocationListener {

    TextView position;
    Button select;
    LocationManager locationManager;
    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_shop);

        position = findViewById(R.id.position);
        select = findViewById(R.id.btn_select);
        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            locate();
        }
        else
        {
            // Request code 1 is not checked in onRequestPermissionsResult, so any grant of the
            // first requested permission starts locating.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra("Lat", location.getLatitude()).putExtra("Lon", location.getLongitude()));
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array or a denial starts nothing, leaving position and location
        // unset.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            locate();
        }
    }

    void locate() {
        // A cached fix, if there is one, is shown at once so the screen need not wait for the
        // first GPS update.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(last != null)
        {
            onLocationChanged(last);
        }
        // A minimum time of 0 ms and a minimum distance of 0 m ask for every update the provider
        // produces, and each one overwrites location.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Latitude and longitude are joined by a comma with no space, e.g. 10.5 and 76.25 give
        // "10.5,76.25".
        position.setText(location.getLatitude()+","+location.getLongitude());
        select.setEnabled(true);
    }

    // Devices before Android 11 call these three
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates so the manager no longer calls back into this destroyed activity.
        locationManager.removeUpdates(this);
    }
}
