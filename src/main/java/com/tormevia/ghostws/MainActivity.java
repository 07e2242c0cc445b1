/*
 * Takes the device offline and then opens another app by its package name. The ON button records
 * which radios were on, turns off Wi-Fi and mobile data, and launches the app only if no
 * connection remains or the SDK is below Lollipop. The OFF button turns back on only the radios
 * that were recorded. The "ghost" preferences carry the wifion and mobileon flags between the two
 * buttons. Mobile data is read and switched through reflection on ConnectivityManager's non-public
 * members, and each failure is printed and swallowed.
 */
package com.tormevia.ghostws;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainActivity extends ActionBarActivity {

	private Button onBtn;
	private Button offBtn;
	
	SharedPreferences prefs;
		
	SharedPreferences.Editor editor;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
    	
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.activity_main);
        
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);        
        
        onBtn = (Button)findViewById(R.id.button1);
        
        onBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				enableGhostMode();
			}
		});
        
        offBtn = (Button)findViewById(R.id.button2);
        
        offBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				disableGhostMode();
			}
		});
        
        // The single editor is reused for every put and remove, and each change is followed by
        // commit, so the flags are written before the next radio call runs.
        prefs = this.getSharedPreferences("ghost", MODE_PRIVATE);
        
        editor = prefs.edit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	int id = item.getItemId();
        
    	// The settings item is consumed here without any further action.
    	if (id == R.id.action_settings) {
    		return true;
    	}
        return super.onOptionsItemSelected(item);
    }
    
    private void recoveryNetworkIfNeed(){
    	boolean bWifi = false;
        boolean bMobile = false;
    	try{	
    		// Both flags default to false, so a radio that was never recorded is left as it is.
    		bWifi = prefs.getBoolean("wifion", false);
            bMobile = prefs.getBoolean("mobileon", false);
            
            if (bWifi){	
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi is enabled only if it is currently off.
                if (wifiManager != null && !wifiManager.isWifiEnabled())
                    wifiManager.setWifiEnabled(true);		
            }
            
            if (bMobile)
            	setupMobileNetwork(true);		
            
            // Once restored, the flags are cleared so a later OFF only restores what the next ON records.
            editor.remove("wifion").remove("mobileon").commit();
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    private void enableGhostMode(){
    	try{
    		// This has its own try block, so a failure while disabling the radios still leads on
    		// to the connectivity check and the launch.
    		disableNetwork();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	
    	try{
    		ConnectivityManager connectivityManager = 
        			(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        	// A null active network counts as disconnected, which allows the launch to go ahead.
        	boolean connected = (ni == null) ? false : ni.isConnected();
        	// On Android 5 and later, a network still connected after disableNetwork stops
        	// ghost mode here, before WhatsApp is launched.
        	if (connected && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        		Toast.makeText(this, "Sorry, cannot enable Ghost mode in this devices", Toast.LENGTH_LONG).show();
        		return;
        	}  	
    	
    		// If the package is not installed, the launch intent is null, startActivity throws,
    		// and the catch below shows the install message.
    		Intent i = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
    		startActivity(i); 
    		Toast.makeText(this, "Ghost mode is ON!!", Toast.LENGTH_LONG).show();
    	}catch(Exception ex){
    		ex.printStackTrace();
    		Toast.makeText(this, "Intsll WhatsApp first", Toast.LENGTH_LONG).show();
    	}
    	
    }
    
    private void disableGhostMode(){
    	try{
    		
    		// Recovery catches its own exceptions, so the OFF toast is still shown when restoring
    		// fails.
    		recoveryNetworkIfNeed();
    		
    		Toast.makeText(this, "Ghost mode is OFF!!", Toast.LENGTH_LONG).show();
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    private void disableNetwork(){
    	// turn off wifi 
    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
        	// The flag is committed before Wi-Fi is switched off, so the record exists even if
        	// setWifiEnabled throws.
        	editor.putBoolean("wifion", true);
        	editor.commit();
    		
            wifiManager.setWifiEnabled(false);
        }
        
        // turn off data mobile 
        try{
        	ConnectivityManager localConnectivityManager = 
        		(ConnectivityManager)getApplicationContext().
        		getSystemService(Context.CONNECTIVITY_SERVICE);
    		
    		final Class conmanClass = Class.forName(localConnectivityManager.getClass().getName());
    		// getDeclaredMethod searches only the exact runtime class. If the method is not
    		// declared there, the exception is caught below, mobile data is left on and no flag is
    		// set.
    		final Method localMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
    		localMethod.setAccessible(true);
    		
    			
    		// The flag is set only when data was on. For example, with Wi-Fi on and data off, only
    		// wifion becomes true, and OFF later restores just Wi-Fi.
    		if((Boolean)localMethod.invoke(localConnectivityManager)){
    			editor.putBoolean("mobileon", true);
    			editor.commit();
    			setupMobileNetwork(false);		
    		}
    		
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    	
    }
    
    private void setupMobileNetwork(boolean isOn){
		
		ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try{
			final Class conmanClass = Class.forName(conn.getClass().getName());
		    // The private mService field holds the object whose class must declare
		    // setMobileDataEnabled(boolean). isOn is passed to the primitive Boolean.TYPE
		    // parameter.
		    final Field ifield = conmanClass.getDeclaredField("mService");
		    ifield.setAccessible(true);
		    final Object iConnectivityManager = ifield.get(conn);
		    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		    final Method setMobileDataEnabledMethod = iConnectivityManagerClass.
		    		getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		    setMobileDataEnabledMethod.setAccessible(true);
		    setMobileDataEnabledMethod.invoke(iConnectivityManager, isOn);
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }  
    
}
