/*
 * Turns a Wi-Fi QR text of the form WIFI:tag:value;...;; into a WifiConfiguration and asks
 * WifiManager to add it and connect. connectWifiQR runs the steps in order: parseWifiInfo fills
 * SSID and calls buildSelectedConfig, which sets selectedConfig, and addAndConnectToWifi then uses
 * that config. The outcome is kept in connectionSuccess. It starts true, a bad string sets it
 * false, and the connect path or a later dialog button rewrites it. Failures are reported to the
 * user by a toast.
 */
package com.zenmemex.cytacare.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenmemex.cytacare.R;

import java.util.List;

public class WiFiQRConnector 
{
	private Context mContext;
	/**
	 * Stays null until a valid string has been parsed.
	 */
	private WifiConfiguration selectedConfig;
	/**
	 * Starts true, so it reads as success until some step records otherwise.
	 */
	private boolean connectionSuccess = true;
	private String wifiQRstr;
	
	/**
	 * Holds the unquoted SSID from the last parsed S tag, and stays empty when the string has
	 * none.
	 */
	public String SSID = "";
	
	public WiFiQRConnector(Context context, String wifiStr)
	{
		this.mContext = context;
		this.wifiQRstr = wifiStr;
	}
	
	/**
	 * When a saved network already has this SSID, addAndConnectToWifi returns as soon as its
	 * dialog is shown. The value returned here is then whatever connectionSuccess held before the
	 * user answers; the dialog buttons change it later.
	 */
	public boolean connectWifiQR()
	{
		parseWifiInfo(this.wifiQRstr);
		// An invalid string leaves selectedConfig null and has already failed.
		if (this.selectedConfig != null)
			addAndConnectToWifi(this.selectedConfig);
        
        // check if connected
        return isConnectionSuccess();
	}
	
    private void parseWifiInfo(String barcode) 
    {   
        // Only text that starts with WIFI: and ends with ;; is parsed. Anything else shows a toast
        // and records failure.
        if(barcode.startsWith("WIFI:") && barcode.endsWith(";;"))
        {
            String ssid = null;
            String capabilities = null;
            String network_identity = null;
            String password = null;
            String enterprise_eap = null;
            String enterprise_phase2 = null;
            String enterprise_anon_ident = null;
            String is_hidden = null;
            
            // For example, "WIFI:S:Home;T:WPA;P:pw;;" becomes "S:Home;T:WPA;P:pw" once the prefix
            // and the two final semicolons are cut off.
            barcode = barcode.substring("WIFI:".length(), barcode.length()-2);
            // Splits only at a semicolon followed by a listed tag, so other semicolons stay inside
            // the value: "S:Home;T:WPA;P:a;b" gives "S:Home", "T:WPA" and "P:a;b". CC, PK and CA
            // split off their own parts, but no branch below reads them.
            String[] parts = barcode.split(";((?=S:)|(?=T:)|(?=U:)|(?=P:)|(?=E:)|(?=PH:)|(?=A:)|(?=CC:)|(?=PK:)|(?=CA:)|(?=H:))");
            for(String string : parts)
            {
                // The value is all the text after the tag's colon, and may be empty.
                String[] newparts = string.split(":", 2);
                // Tags are compared exactly and case-sensitively, and a part whose tag matches no
                // branch is dropped.
                if(newparts[0].equals("S"))
                {
                    ssid = newparts[1];
                    this.SSID = ssid;
                    Log.d("logatag", "SSID: " + ssid);
                }
                else if(newparts[0].equals("T"))
                {
                    capabilities = newparts[1];
                    Log.d("logatag", "AUTHENTICATION: " + capabilities);
                }
                else if(newparts[0].equals("U"))
                {
                    network_identity = newparts[1];
                    Log.d("logatag", "USERNAME: " + network_identity);
                }
                else if(newparts[0].equals("P"))
                {
                    password = newparts[1];
                    Log.d("logatag", "PASSWORD: ***");
                }
                else if(newparts[0].equals("E"))
                {
                    enterprise_eap = newparts[1];
                    Log.d("logatag", "ENTERPRISE_EAP: " + enterprise_eap);
                }
                else if(newparts[0].equals("PH"))
                {
                    enterprise_phase2 = newparts[1];
                    Log.d("logatag", "ENTERPRISE_PHASE2: " + enterprise_phase2);
                }
                else if(newparts[0].equals("A"))
                {
                    enterprise_anon_ident = newparts[1];
                    Log.d("logatag", "ENTERPRISE_ANON_IDENT: " + enterprise_anon_ident);
                }
                else if(newparts[0].equals("H"))
                {
                    is_hidden = newparts[1];
                    Log.d("logatag", "HIDDEN: " + is_hidden);
                }        
            }
            
            // A tag that never appeared is passed as null, which is how buildSelectedConfig tells
            // it apart from an empty value.
            buildSelectedConfig(ssid, capabilities, network_identity, password, enterprise_eap, enterprise_phase2, enterprise_anon_ident, is_hidden);
        }
        else
        {
        	Toast.makeText(mContext, mContext.getString(R.string.wifiQRNotValid), Toast.LENGTH_LONG).show();
        	
        	this.connectionSuccess = false;
        }
    }
    
    /**
     * Chooses security from the parsed fields in priority order. An E tag makes the network
     * enterprise whatever T says; otherwise T decides; only when T is absent is the network set up
     * as open.
     */
    void buildSelectedConfig(String SSID, String capabilities, String network_identity, String password, String enterprise_eap, String enterprise_phase2, String enterprise_anon_ident, String is_hidden) 
    {
        this.selectedConfig = new WifiConfiguration();
        // WifiConfiguration takes a text SSID wrapped in double quotes, so Home becomes "Home".
        // The duplicate check later compares against this quoted form.
        this.selectedConfig.SSID = "\"" + SSID + "\"";
        this.selectedConfig.status = WifiConfiguration.Status.ENABLED;

        if (enterprise_eap != null)
        {
            // Both key management bits are set, so the network accepts either WPA-EAP or IEEE
            // 802.1X.
            this.selectedConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            this.selectedConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            this.selectedConfig.enterpriseConfig.setIdentity(network_identity);
            this.selectedConfig.enterpriseConfig.setPassword(password);
            this.selectedConfig.enterpriseConfig.setAnonymousIdentity(enterprise_anon_ident);
            int enterpriseEap;
            // EAP names are matched case-insensitively, and an unknown name falls back to
            // Eap.NONE.
            if (enterprise_eap.equalsIgnoreCase("PEAP"))
                enterpriseEap = WifiEnterpriseConfig.Eap.PEAP;
            else if (enterprise_eap.equalsIgnoreCase("PWD"))
                enterpriseEap = WifiEnterpriseConfig.Eap.PWD;
            else if (enterprise_eap.equalsIgnoreCase("TLS"))
                enterpriseEap = WifiEnterpriseConfig.Eap.TLS;
            else if (enterprise_eap.equalsIgnoreCase("TTLS"))
                enterpriseEap = WifiEnterpriseConfig.Eap.TTLS;
            else
                enterpriseEap = WifiEnterpriseConfig.Eap.NONE;
            this.selectedConfig.enterpriseConfig.setEapMethod(enterpriseEap);
            int enterprisePhase2;
            // A missing PH tag and an unknown one both map to Phase2.NONE. MSCHAP and MSCHAPv2 are
            // accepted with or without the hyphen.
            if (enterprise_phase2 == null)
                enterprisePhase2 = WifiEnterpriseConfig.Phase2.NONE;
            else if (enterprise_phase2.equalsIgnoreCase("GTC"))
                enterprisePhase2 = WifiEnterpriseConfig.Phase2.GTC;
            else if (enterprise_phase2.equalsIgnoreCase("MSCHAP") || enterprise_phase2.equalsIgnoreCase("MS-CHAP"))
                enterprisePhase2 = WifiEnterpriseConfig.Phase2.MSCHAP;
            else if (enterprise_phase2.equalsIgnoreCase("MSCHAPv2") || enterprise_phase2.equalsIgnoreCase("MS-CHAPv2"))
                enterprisePhase2 = WifiEnterpriseConfig.Phase2.MSCHAPV2;
            else if (enterprise_phase2.equalsIgnoreCase("PAP"))
                enterprisePhase2 = WifiEnterpriseConfig.Phase2.PAP;
            else
                enterprisePhase2 = WifiEnterpriseConfig.Phase2.NONE;
            this.selectedConfig.enterpriseConfig.setPhase2Method(enterprisePhase2);
        }
        else if (capabilities != null)
        {
            // Any T value starting with WPA, such as WPA2, stores the password as a quoted
            // pre-shared key. A T value that is neither WPA nor WEP, such as nopass, matches no
            // branch and sets no key management.
            if (capabilities.startsWith("WPA"))
                this.selectedConfig.preSharedKey = "\""+ password +"\"";
            else if (capabilities.startsWith("WEP"))
            {
                // The WEP key goes into slot 0 as a quoted string, which WifiConfiguration reads
                // as ASCII text rather than hex, and slot 0 becomes the transmit key.
                this.selectedConfig.wepKeys[0] = "\""+ password +"\"";
                this.selectedConfig.wepTxKeyIndex = 0;
                this.selectedConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                this.selectedConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            }
        }
        else
        {
        	// Open Network
            this.selectedConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        
        // Any H value, whatever its text, marks the network hidden.
        if(is_hidden != null) 
            this.selectedConfig.hiddenSSID = true;
    }
    
    /**
     * When a saved network has the same quoted SSID, asks first: Yes adds selectedConfig as a new
     * entry, and Cancel reconnects to the saved one. Otherwise adds selectedConfig and connects.
     */
    private void addAndConnectToWifi(final WifiConfiguration config) 
    {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        
        // The list is null while Wi-Fi is off: then no saved network is known.
        if (networks != null)
        for(final WifiConfiguration network : networks)
        {
            // Only the first saved network with a matching quoted SSID gets the dialog. The method
            // then returns and adds nothing until a button is pressed.
            if (network.SSID != null && network.SSID.equals(config.SSID))
            {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle(mContext.getString(R.string.wifiDublicTtl));
                alertDialog.setMessage(String.format(mContext.getString(R.string.wifiDublicMsg), network.SSID));
                alertDialog.setIcon(new NormalizedDrawable(mContext).getNorm(R.drawable.warning,"warning"));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.yes), new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        Toast.makeText(mContext, String.format(mContext.getString(R.string.wifiTryAdd), network.SSID), Toast.LENGTH_SHORT).show();
                        
                        // The Yes path turns Wi-Fi on and adds the config as a new network. It
                        // enables that network without touching the others and saves. It then
                        // drops the current link and enables the network again with true, which
                        // disables every other saved network, before reconnecting.
                        boolean wifiReturn = wifiManager.setWifiEnabled(true);
                        Log.d("logatag", "Enable Wifi returned " + wifiReturn);
                        
                        // connect to and enable the connection
                        int netId = wifiManager.addNetwork(config);
                        Log.d("logatag", "Add Network returned " + netId);
                        
                        boolean enableNetwork = wifiManager.enableNetwork(netId, false);
                        Log.d("logatag", "EnableNetwork returned " + enableNetwork);
                        
                        boolean saveConfig = wifiManager.saveConfiguration();
                        Log.d("logatag", "Save configuration returned " + saveConfig);
                        
                        wifiManager.disconnect();
                        boolean enableNetwork2 = wifiManager.enableNetwork(netId, true);
                        Log.d("logatag", "EnableNetwork returned " + enableNetwork2);
                        
                        wifiManager.reconnect();
                        
                        // Every step must succeed; addNetwork signals failure by returning -1.
                        if(wifiReturn && netId != -1 && enableNetwork && saveConfig && enableNetwork2)
                        {
                        	// The success toast is posted one second later through a Handler on
                        	// the thread running this click, which is the main thread.
                        	new Handler().postDelayed(new Runnable() {
                        	    public void run() {
                        	    	Toast.makeText(mContext, mContext.getString(R.string.wifiSuccsAdd), Toast.LENGTH_SHORT).show();
                        	    }
                        	}, 1000);
                        	
                        	connectionSuccess = true;
                        }
                        else
                        {
                        	Toast.makeText(mContext, mContext.getString(R.string.wifiFailConnect), Toast.LENGTH_LONG).show();
                        	
                        	connectionSuccess = false;
                        }
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // The Cancel path reconnects to the network already saved under this SSID,
                        // by its networkId, and records whether reconnect was accepted.
                        Toast.makeText(mContext, mContext.getString(R.string.wifiTryConn) + network.SSID, Toast.LENGTH_SHORT).show();
                        
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(network.networkId, true);
                        connectionSuccess = wifiManager.reconnect();
                    }
                });
                alertDialog.show();
                
                return; 
            }
        }
        
        // Not saved yet: add the network, enable it and connect to it.
        boolean wifiReturn = wifiManager.setWifiEnabled(true);
        int netId = wifiManager.addNetwork(config);
        // The && chain stops at the first false, so later calls are skipped; if enableNetwork
        // fails, the config is neither saved nor reconnected. Passing true to enableNetwork
        // disables all other saved networks so that this one is chosen.
        connectionSuccess = wifiReturn && netId != -1 && wifiManager.enableNetwork(netId, true)
                && wifiManager.saveConfiguration() && wifiManager.reconnect();
        if (!connectionSuccess)
            Toast.makeText(mContext, mContext.getString(R.string.wifiFailConnect), Toast.LENGTH_LONG).show();
    }

	/**
	 * Reports the last recorded outcome, which the duplicate dialog's buttons may change after
	 * connectWifiQR has returned.
	 */
	public boolean isConnectionSuccess() {
		return connectionSuccess;
	}
}
