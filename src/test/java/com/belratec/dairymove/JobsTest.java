/*
 * Drives the app's activities under Robolectric against the in-process DairyServer, which is
 * started once on port 80 before any test. Helpers pump the main looper until an AsyncTask result
 * lands, read which activity was started next, and walk through signup and login. The tests then
 * check the screen each flow opens, the toasts and snackbar it shows, what lands in the SP
 * preferences and what the server stored. Tests steer the server by setting its static routes
 * field directly.
 */
package com.belratec.dairymove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;

import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.DairyServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DairyServer.main(new String[]{"North", "River road"});
    }

    // AsyncTask answers arrive on the main looper
    static void await(BooleanSupplier done) {
        // Up to 200 rounds of 25 ms, about 5 s; each sleep lets the background HTTP call progress
        // before the queued main-looper tasks run, and the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(25_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the package, e.g. ".DashboardActivity"; it is null
        // when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    static LoginActivity signUpAndLogIn(String password) {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        signup.fullname.setText("Anna");
        signup.username.setText("anna");
        signup.password.setText("milk");
        // With place still empty the click must not start a request, so the progress bar stays
        // hidden.
        signup.signup.performClick();
        assertEquals(View.GONE, signup.progressBar.getVisibility());
        // A single space has to get past the screen's own check yet be refused, giving the Failed
        // to Register toast.
        signup.place.setText(" ");
        signup.signup.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to Register", ShadowToast.getTextOfLatestToast());
        signup.place.setText("Aluva");
        signup.signup.performClick();
        // Waiting for a second toast keeps the earlier failure toast from satisfying the wait.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("You have successfully Registered. Please Login", ShadowToast.getTextOfLatestToast());
        assertEquals(".LoginActivity", started(signup));

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.username.setText("anna");
        login.password.setText(password);
        login.login.performClick();
        // onPostExecute hides the progress bar before anything else, so GONE marks that the reply
        // was handled.
        await(() -> login.progressBar.getVisibility() == View.GONE);
        return login;
    }

    @Test
    public void signUpThenLogIn() {
        assertEquals(".DashboardActivity", started(signUpAndLogIn("milk")));
        // The server answers with the 1-based position of the first matching driver, so the first
        // anna registered gets "1".
        assertEquals("1", prefs().getString("driverID", null));
    }

    @Test
    public void wrongPasswordStoresNothing() {
        assertNull(started(signUpAndLogIn("whey")));
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("driverID"));
    }

    @Test
    public void signedInDriverGoesStraightToTheDashboard() {
        // commit writes synchronously, so the key is in place before SignupActivity is created.
        prefs().edit().putString("driverID", "4").commit();
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        assertTrue(signup.isFinishing());
        assertEquals(".DashboardActivity", started(signup));
    }

    @Test
    public void dashboardOpensShops() {
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.shops.performClick();
        assertEquals(".ShopsActivity", started(dashboard));
    }

    static ShopsActivity fillShop(String... routes) {
        // Each string becomes a route whose routeID is its 1-based position in the getRoute reply.
        DairyServer.routes = List.of(routes);
        ShopsActivity shops = Robolectric.setupActivity(ShopsActivity.class);
        // The form is expected to become visible only after the routes reply has arrived.
        await(() -> shops.form.isShown());
        shops.add.performClick();
        assertEquals("All fields are mandatory.", ShadowToast.getTextOfLatestToast());
        shops.nameText.setText("Ravi");
        shops.districtText.setText("Kollam");
        shops.placeText.setText("Kundara");
        shops.phoneText.setText("94000");
        shops.add.performClick();
        return shops;
    }

    @Test
    public void addShopWithCoordinatesFromLocateShop() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.5);
        here.setLongitude(76.25);
        // simulateLocation sets the last known GPS fix that LocateShop reads in locate().
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);

        ShopsActivity shops = fillShop("North", "River road");
        // All text fields are filled but no coordinates have been picked yet, so the add is
        // refused with this toast.
        assertEquals("Please select cordinates.", ShadowToast.getTextOfLatestToast());
        // Position 1 is River road, which is routeID 2 in the server's reply, as the stored shop
        // shows.
        shops.routeSpinner.setSelection(1);
        assertEquals("River road", shops.routeSpinner.getSelectedItem().toString());
        shops.latlon.performClick();
        Intent pick = shadowOf(shops).getNextStartedActivityForResult().intent;
        LocateShop locate = Robolectric.buildActivity(LocateShop.class, pick).setup().get();
        locate.select.performClick();
        // Delivers LocateShop's result code and intent to ShopsActivity's onActivityResult, as the
        // system would.
        shadowOf(shops).receiveResult(pick, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
        assertEquals("10.5,76.25", shops.latlon.getText().toString());

        shops.add.performClick();
        await(() -> shops.findViewById(R.id.snackbar_text) != null);
        assertEquals("Successfully added.", ((TextView) shops.findViewById(R.id.snackbar_text)).getText().toString());
        // The server stores each form as a TreeMap, so the keys print sorted.
        assertEquals("[{district=Kollam, lat=10.5, lon=76.25, name=Ravi, phno=94000, place=Kundara, routeID=2}]", DairyServer.shops.toString());
    }

    @Test
    public void routesThatFailOrAreNoneAddNoShop() {
        // With routes null, the server's getRoute loop fails, after which ShopsActivity is
        // expected to finish.
        DairyServer.routes = null;
        await(Robolectric.setupActivity(ShopsActivity.class)::isFinishing);
        // With an empty route list, even a fully filled form still gives the mandatory-fields
        // toast.
        fillShop();
        assertEquals("All fields are mandatory.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedShopEndsTheScreen() {
        ShopsActivity shops = fillShop("North");
        // Calls onActivityResult directly to set coordinates without starting LocateShop.
        shops.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("Lat", 10.5).putExtra("Lon", 76.25));
        // routeID 9 is above the single route's ID, so the server answers success 0 and the screen
        // finishes with an error toast.
        shops.routeID = "9";
        shops.add.performClick();
        await(shops::isFinishing);
        assertEquals("Some error occured", ShadowToast.getTextOfLatestToast());
    }
}
