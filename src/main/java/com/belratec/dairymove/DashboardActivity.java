/*
 * Shows the dashboard layout and wires its shops button so that a tap opens ShopsActivity; the
 * activity keeps no other state.
 */
package com.belratec.dairymove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class DashboardActivity extends AppCompatActivity {

    Button shops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        shops = findViewById(R.id.btn_shops);
        shops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so going back from ShopsActivity returns to the
                // dashboard.
                startActivity(new Intent(getApplicationContext(), ShopsActivity.class));
            }
        });
    }
}
