/*
 * Robolectric tests that drive MainActivity through its two buttons and options menu, then check
 * the Wi-Fi state, the "ghost" shared preferences, the next started activity and the latest toast.
 * setUp builds a resumed activity with Wi-Fi enabled and no active network, so turning Wi-Fi off
 * leaves the device offline. installWhatsApp registers a launchable component that the activity
 * can find and start. ghost() reads the preferences file where the activity records which radios
 * it switched off.
 */
package com.tormevia.ghostws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registered by installWhatsApp and expected as the component of the activity started by ghost
     * mode ON.
     */
    private static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.Main");

    private MainActivity activity;
    private WifiManager wifi;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views and the action bar
        // exist before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        wifi = activity.getSystemService(WifiManager.class);
        // Wi-Fi starts on so ghost mode ON has a radio to switch off and record under "wifion".
        wifi.setWifiEnabled(true);
        // Offline once Wi-Fi is off: no mobile network stays connected.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void launchShowsActionBarButtonsAndBanner() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Ghost mode ON", ((Button) activity.findViewById(R.id.button1)).getText().toString());
        assertEquals("Ghost mode OFF", ((Button) activity.findViewById(R.id.button2)).getText().toString());
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
    }

    @Test
    public void optionsMenuHoldsSettings() {
        // The PopupMenu only supplies an empty Menu for the activity to fill.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // A true result means the activity handled the Settings item itself.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void ghostModeOnSwitchesWifiOffAndOpensWhatsApp() throws Exception {
        installWhatsApp();
        activity.findViewById(R.id.button1).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertTrue(ghost().getBoolean("wifion", false));
        // Mobile data was never enabled in this test, so no "mobileon" key is written at all,
        // rather than a false one.
        assertFalse(ghost().contains("mobileon"));
        assertEquals(WHATSAPP, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals("Ghost mode is ON!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ghostModeOnRecordsMobileDataThatWasOn() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        // Maps the default data subscription to this same manager, so the data-enabled state set
        // below is seen whichever manager the activity queries.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(true);
        activity.findViewById(R.id.button1).performClick();
        assertTrue(ghost().getBoolean("mobileon", false));
    }

    @Test
    public void ghostModeOnWithoutWhatsAppAsksToInstallIt() {
        // WhatsApp is not installed here, so no launcher entry for it resolves.
        activity.findViewById(R.id.button1).performClick();
        assertEquals("Intsll WhatsApp first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ghostModeOnStopsWhileStillConnected() throws Exception {
        installWhatsApp();
        // A connected mobile network stays active after Wi-Fi goes off, so the activity gives up
        // before starting WhatsApp.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.button1).performClick();
        assertEquals("Sorry, cannot enable Ghost mode in this devices", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ghostModeOnWithWifiOffRecordsNoWifi() throws Exception {
        installWhatsApp();
        // With Wi-Fi already off there is nothing to restore later, so no "wifion" key is written.
        wifi.setWifiEnabled(false);
        activity.findViewById(R.id.button1).performClick();
        assertFalse(ghost().contains("wifion"));
    }

    @Test
    public void ghostModeOffSwitchesRecordedWifiBackOn() throws Exception {
        installWhatsApp();
        activity.findViewById(R.id.button1).performClick();
        activity.findViewById(R.id.button2).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Ghost mode is OFF!!", ShadowToast.getTextOfLatestToast());
        // Turning Wi-Fi off by hand and pressing OFF again checks that the first OFF used up the
        // record, so Wi-Fi stays off.
        wifi.setWifiEnabled(false);
        activity.findViewById(R.id.button2).performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    private void installWhatsApp() throws Exception {
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(WHATSAPP);
        // A MAIN/LAUNCHER filter makes a launch lookup for the com.whatsapp package resolve to
        // WHATSAPP.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(WHATSAPP, filter);
    }

    private SharedPreferences ghost() {
        // Mode 0 is MODE_PRIVATE, and "ghost" is the file the activity writes its flags to.
        return activity.getSharedPreferences("ghost", 0);
    }
}
