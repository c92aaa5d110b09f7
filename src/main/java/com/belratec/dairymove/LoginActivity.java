/*
 * Logs a driver in against the dairy server; on success it stores the returned driverID and moves
 * to the dashboard. The login click requires both fields to be non-empty, shows the progress bar
 * and starts a driver_login task with the trimmed username and password. doInBackground posts them
 * as a URL-encoded form and returns either the response body or the exception text. onPostExecute,
 * on the main thread, hides the progress bar and parses the result as JSON. Any reply that is not
 * JSON with success "1" ends in a "Login failed" toast.
 */
package com.belratec.dairymove;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText username,password;
    Button login;
    SharedPreferences prefs;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefs=getSharedPreferences("SP",MODE_PRIVATE);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.btn_login);
        progressBar= findViewById(R.id.login_progress);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is true only for an empty string, so a field holding only spaces
                // passes here and is then sent trimmed to an empty value.
                if(!username.getText().toString().matches("") && !password.getText().toString().matches(""))
                {
                    progressBar.setVisibility(View.VISIBLE);
                    new driver_login().execute(username.getText().toString().trim(),password.getText().toString().trim());
                }
            }
        });
    }

    class driver_login extends AsyncTask<String,String,String>
    {

        /**
         * params[0] is the username and params[1] the password, in the order execute passes them.
         */
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("username", params[0]));
                nameValuePairs.add(new BasicNameValuePair("password", params[1]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://dairy-server.example/dairymove/index.php/data/login");
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or above, which the catch below turns into text.
                return httpclient.execute(httppost, new BasicResponseHandler());
            }
            catch (Exception e) {
                // Exception text is not JSON, so onPostExecute falls through to the failure toast.
                return e.toString();
            }
        }
        protected void onPostExecute(String result){
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject reply = new JSONObject(result);
                // getString throws JSONException when success is missing, which also ends in the
                // toast; e.g. {"success":"1","driverID":"1"} stores "1".
                if(reply.getString("success").equals("1"))
                {
                    // apply writes in the background; after any failed login the driverID key is
                    // left untouched.
                    prefs.edit().putString("driverID",reply.getString("driverID")).apply();
                    startActivity(new Intent(getApplicationContext(),DashboardActivity.class));
                    finish();
                    // Returning here skips the failure toast below.
                    return;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(),"Login failed",Toast.LENGTH_LONG).show();
        }

    }
}
