/*
 * Collects a new shop's name, phone, district and place, a route chosen from a list fetched from
 * the server, and coordinates picked in LocateShop, then posts them all to the server as a form.
 * onCreate starts getRoutes at once; its onPostExecute fills the spinner, swaps the progress bar
 * for the form and wires the spinner so a selection sets routeID. The coordinate button opens
 * LocateShop, and onActivityResult stores the returned latitude and longitude as strings. The add
 * button copies the text fields into activity fields, which addShop then reads on its background
 * thread, so they must be assigned before execute is called.
 */
package com.belratec.dairymove;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsActivity extends AppCompatActivity {

    EditText nameText,districtText,placeText,phoneText;
    /**
     * Shared state that addShop reads directly; an empty routeID, Lat or Lon means not yet chosen.
     */
    String routeID,name,Lat,Lon,district,place;
    String phone="";
    ArrayList<Route> routes=new ArrayList<>();
    Spinner routeSpinner;
    Button latlon,add;
    LinearLayout form;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);
        // The add handler checks for exactly the empty string, so these start empty rather than
        // null.
        Lat="";Lon="";routeID="";
        form= findViewById(R.id.addshop_form);
        progressBar= findViewById(R.id.progressBar);
        routeSpinner=findViewById(R.id.routeid);
        latlon=findViewById(R.id.latlon);
        nameText=findViewById(R.id.shopname);
        districtText=findViewById(R.id.district);
        placeText=findViewById(R.id.place);
        phoneText=findViewById(R.id.phone);
        add=findViewById(R.id.btn_add);

        // The form is shown only once this download parses, because its onPostExecute makes the
        // form visible and hides the progress bar.
        new getRoutes(getApplicationContext()).execute();
        latlon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult does not compare the request code, so any returned intent is
                // read as coordinates.
                startActivityForResult(new Intent(getApplicationContext(),LocateShop.class),1);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name=nameText.getText().toString();
                phone=phoneText.getText().toString();
                district=districtText.getText().toString();
                place=placeText.getText().toString();
                phone=phoneText.getText().toString();
                // All four text values and the route must be non-empty before coordinates are
                // checked; there is no trim, so a field holding only spaces counts as filled.
                if(!name.equals("") && !phone.equals("") && !district.equals("") && !routeID.equals("") && !place.equals(""))
                {
                    if(!Lat.equals("") && !Lon.equals(""))
                    {
                        // Every field addShop sends was assigned above on this click, so the task
                        // posts the values on screen now.
                        new addShop(getApplicationContext()).execute();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Please select cordinates.",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"All fields are mandatory.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Posts the enclosing activity's shop fields as a URL-encoded form and reports the server's
     * JSON reply on the UI thread.
     */
    class addShop  extends AsyncTask<String,String,String>
    {

        Context c;
        /**
         * Stays "error" when the request throws a NullPointerException, and that text is not JSON,
         * so onPostExecute takes its error path.
         */
        String result = "error";
        public addShop(Context c) {
            this.c = c;

        }

        /**
         * Returns either the response body, "error", or an exception's toString; only the first
         * can parse as JSON.
         */
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// Post Data

                // These keys are the names the server reads; the phone number goes as "phno".
                nameValuePairs.add(new BasicNameValuePair("routeID", routeID));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("lat", Lat));
                nameValuePairs.add(new BasicNameValuePair("lon", Lon));
                nameValuePairs.add(new BasicNameValuePair("district", district));
                nameValuePairs.add(new BasicNameValuePair("place", place));
                nameValuePairs.add(new BasicNameValuePair("phno", phone));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://dairy-server.example/dairymove/index.php/data/add_shop");
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above, which the generic catch turns into a non-JSON result.
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                //execute
                result=httpclient.execute(httppost, responseHandler);
            }catch (NullPointerException e){

            }

            catch (Exception e) {

                return e.toString();
            }



            return result;
        }
        protected void onPostExecute(String result){
            try {
                JSONObject object=new JSONObject(result);
                // Only "1" counts as success; any other value, or a missing key, which throws
                // JSONException, shows an error and closes the screen.
                if(object.getString("success").equals("1"))
                {
                    // On success the activity stays open until the user taps CLOSE on the
                    // snackbar.
                    Snackbar.make(findViewById(android.R.id.content), "Successfully added.",
                            Snackbar.LENGTH_LONG ).setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light )).show();
                }
                else{
                    Toast.makeText(getApplicationContext(),"Some error occured",Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Some error occured",Toast.LENGTH_SHORT).show();
                finish();
            }

        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // No coordinates come back when the picker is left without a choice
        if (data == null) {
            return;
        }
        // getDoubleExtra falls back to 0, so an intent without these extras stores "0.0" for both,
        // which passes the add check; for 9.5 and 76.3 the button reads "9.5,76.3" and Lat becomes
        // "9.5".
        latlon.setText(data.getDoubleExtra("Lat",0)+","+data.getDoubleExtra("Lon",0));
        Lat = data.getDoubleExtra("Lat",0)+"";
        Lon = data.getDoubleExtra("Lon",0)+"";
    }
    /**
     * Downloads the route list once, from onCreate, and turns it into the spinner's choices.
     */
    class getRoutes  extends AsyncTask<String,String,String>
    {

        Context c;
        String result = "error";
        public getRoutes(Context c) {
            this.c = c;

        }

        protected String doInBackground(String... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // A plain POST with no form body; the server returns all routes.
                HttpPost httppost = new HttpPost("http://dairy-server.example/dairymove/index.php/data/getRoute");
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                //execute
                result=httpclient.execute(httppost, responseHandler);

            }catch (NullPointerException e){

            }

            catch (Exception e) {

                return e.toString();
            }

            return result;
        }
        protected void onPostExecute(String result){

            Log.e("ashiqx",result);
            try {

                // Expects an array of objects with a numeric routeID string and a routeName;
                // trimming lets " 3 " parse as 3.
                JSONArray routeArray=new JSONArray(result);
                int n=routeArray.length();
                for(int i=0;i<n;i++)
                {
                    JSONObject routeObj=routeArray.getJSONObject(i);
                    // routes starts empty and is filled only here, so index i matches the array
                    // position used in the log call below.
                    routes.add(new Route(Integer.parseInt(routeObj.getString("routeID").trim()),routeObj.getString("routeName")));
                    Log.e("ashiqx",routes.get(i).getRouteName());

                }
                // The adapter wraps the routes list itself, and each entry's text comes from
                // Route's toString.
                ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_spinner_dropdown_item, routes);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                progressBar.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
                routeSpinner.setAdapter(dataAdapter);
                // Spinner also reports its initial selection, so with a non-empty list routeID
                // gets the first route without user action; with an empty list it stays empty and
                // adding is refused.
                routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.e("ashiqx",""+routes.get(i).getRouteID());
                        // Position i indexes routes directly because the adapter shows that same
                        // list in order.
                        routeID=routes.get(i).getRouteID()+"";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Some error occured",Toast.LENGTH_SHORT).show();
                // Without a route list the form cannot be completed, so the screen closes.
                finish();
            }

        }

    }

}
