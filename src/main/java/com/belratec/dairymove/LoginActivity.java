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
        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        login = (Button)findViewById(R.id.btn_login);
        progressBar= (ProgressBar) findViewById(R.id.login_progress);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!username.getText().toString().matches("") && !password.getText().toString().matches(""))
                {
                    progressBar.setVisibility(View.VISIBLE);
                    new driver_login(getApplicationContext(),username.getText().toString().trim(),password.getText().toString().trim()).execute();
                }
            }
        });
    }


    class driver_login extends AsyncTask<String,String,String>
    {

        Context c;
        String result = "error";
        String username,password;
        driver_login(Context c,String username,String password){
            this.c = c;
            this.username = username;
            this.password = password;
        }

        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// Post Data
                nameValuePairs.add(new BasicNameValuePair("username", username));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://dairy-server.example/dairymove/index.php/data/login");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                //execute
                String response = httpclient.execute(httppost, responseHandler);
                result=response;
            }
            catch (Exception e) {

                return e.toString();
            }

            return result;
        }
        protected void onPostExecute(String result){
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jj = new JSONObject(result);
                if(jj.getString("success").equals("1"))
                {
                    prefs.edit().putString("driverID",jj.getString("driverID")).apply();
                    startActivity(new Intent(getApplicationContext(),DashboardActivity.class));
                    finish();
                    return;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(),"Login failed",Toast.LENGTH_LONG).show();
        }

    }
}
