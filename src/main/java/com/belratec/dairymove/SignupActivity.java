/*
 * Registers a driver with the server from four text fields, then sends the user to the login
 * screen. onCreate first reads driverID from the "SP" preferences; any value other than "0" means
 * a driver is already stored, and the user goes straight to the dashboard. The sign-up button
 * starts driver_signup with trimmed copies of the fields; it posts them as a form, and its
 * onPostExecute either opens LoginActivity or shows a failure and rebuilds this screen.
 */
package com.belratec.dairymove;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    EditText username,password,fullname,place;
    Button signup;
    SharedPreferences prefs;
    ProgressBar progressBar;
    String driverID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        prefs=getSharedPreferences("SP",MODE_PRIVATE);
        // "0" is the default for a missing key, so absence and an explicit "0" both mean no driver
        // is stored.
        driverID=prefs.getString("driverID","0");
        if(!driverID.equals("0"))
        {
            startActivity(new Intent(SignupActivity.this, DashboardActivity.class));
            // finish only schedules closing; the setup below still runs on this instance.
            finish();
        }

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        fullname = findViewById(R.id.fullname);
        place = findViewById(R.id.place);
        signup =  findViewById(R.id.btn_sign_up);
        progressBar= findViewById(R.id.signup_progress);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is true only for an empty string, and emptiness is tested before
                // trim, so a field of spaces passes and is sent as an empty value; if any field is
                // empty, nothing happens and no message is shown.
                if(!username.getText().toString().matches("") && !password.getText().toString().matches("") && !fullname.getText().toString().matches("") && !place.getText().toString().matches(""))
                {
                    // Stays visible until onPostExecute hides it, whatever the outcome.
                    progressBar.setVisibility(View.VISIBLE);
                    new driver_signup(getApplicationContext(),fullname.getText().toString().trim(),username.getText().toString().trim(),password.getText().toString().trim(),place.getText().toString().trim()).execute();
                }
            }
        });
    }


    /**
     * Holds the values given to its constructor, so edits made after the click do not change what
     * is sent.
     */
    class driver_signup extends AsyncTask<String,String,String>
    {

        Context c;
        String result = "error";
        String username,password,fullname,place;
        driver_signup(Context c,String fullname,String username,String password,String place){
            this.c = c;
            this.username = username;
            this.password = password;
            this.fullname = fullname;
            this.place = place;
        }

        protected String doInBackground(String... params) {
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// Post Data

                // These keys are the names the server reads for a new driver.
                nameValuePairs.add(new BasicNameValuePair("name", fullname));
                nameValuePairs.add(new BasicNameValuePair("username", username));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("place",place));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://dairy-server.example/dairymove/index.php/data/add_driver");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                //execute
                result=httpclient.execute(httppost, responseHandler);
            }catch (NullPointerException e){

            }

            catch (Exception e) {

                // The exception text is not JSON, so onPostExecute reports failure.
                return e.toString();
            }

            return result;
        }
        protected void onPostExecute(String result){
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject reply = new JSONObject(result);
                // A reply without success "1" is rethrown as a JSONException carrying the body, so
                // server refusals and unparseable replies share the one catch below.
                if(!reply.getString("success").equals("1")) throw new JSONException(result);
                        Toast.makeText(getApplicationContext(),"You have successfully Registered. Please Login",Toast.LENGTH_LONG).show();
                        // This activity is not finished, so it stays beneath the login screen.
                        startActivity(new Intent(getApplicationContext(),LoginActivity.class));



            }catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Failed to Register",Toast.LENGTH_LONG).show();
                // Rebuilding the activity runs onCreate again, including the stored-driver check.
                recreate();
            }

        }

    }
}
