package cn.ralrotra.client289854.api;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.ralrotra.client289854.R;

import java.util.ArrayList;

/**
 * Holds the state shared by all API calls and builds the common query suffix. APIURL picks the
 * base URL, and Param appends fixed resource values, the cached login string, and device
 * identifiers from GetIMSIIMEI. GetIMSIIMEI also sets WebIF.proxyip as a side effect of building
 * the URL.
 */
public final class URLParam {
	/**
	 * Cached after the first non-empty read from the "login" preferences and not reset here.
	 */
	public static String LoginStr = "";
	public static String APIExt = "json";
	public static ArrayList<Model.ZIDInfo> ZIDInfos = null;
	public static int GZIP=1;
	
	/**
	 * An empty ApiURL falls back to the resource string, then to a built-in default when that is
	 * empty too.
	 */
	public static String APIURL(Context MyContext,String ApiURL){
		String result = ApiURL;
		if (ApiURL.equals("")){
			result = MyContext.getString(R.string.ApiURL);
			if (result.equals("")) {
				result="http://api.service.example";
			}
		}
		return result;
	}
	
	/**
	 * The result always starts with "&", so callers that write "?" before it produce "?&...".
	 */
	public static String Param(Context MyContext){
		final String SoftID = MyContext.getString(R.string.SoftID); 
		final String _CorpID = MyContext.getString(R.string.CorpID);
		final String BZID = MyContext.getString(R.string.BZID);
		final String MID = MyContext.getString(R.string.MID);
		final String SoftVersion = MyContext.getString(R.string.softversion);
		final String UID = MyContext.getString(R.string.UID);
		final String SCID = MyContext.getString(R.string.SCID);
		final String PlusStr = MyContext.getString(R.string.PlusStr);
		
		// While LoginStr is empty, the preference is read again on every call.
		if (LoginStr.equals(""))
    		LoginStr = MyContext.getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr", "");
		
		String result = "&ability=1111111111&gzip=" + GZIP + "&Version=2.1&SoftVersion=" + SoftVersion + "&MID=" + MID + "&UID=" + UID + "&SoftID=" + SoftID
    		+ "&EncryptUserInfo=" + LoginStr + PlusStr
    		 + GetIMSIIMEI(MyContext);
		
		// At most one of corpid, BZID or SCID is sent, checked in that order of priority.
		if (!_CorpID.equals("")) {
			result += "&corpid=" + _CorpID;
		}
		else if (!BZID.equals("")) {
			result += "&BZID=" + BZID;
		}
		else if (!SCID.equals("")) {
			result += "&SCID=" + SCID;
		}
		return result;
	}
	
	/**
	 * Each identifier is added only when non-null. Any exception, such as a missing permission,
	 * returns "" and skips the proxy setting.
	 */
	public static String GetIMSIIMEI(Context MyContext){
		try{
			String result = "";
			TelephonyManager tm;
			
		    tm = (TelephonyManager)MyContext.getSystemService(Context.TELEPHONY_SERVICE);
		    String imei = tm.getDeviceId();
		   
		    String imsi = tm.getSubscriberId();
		    if (imsi != null){
		    	result = "&imsi=" + imsi;
		    }
		    if (imei != null){
		    	result += "&imei=" + imei;
		    }
		   
			try {
				// The UMTS, GPRS and EDGE network types all set the same proxy value, and every
				// other type sets the second value.
				int networkType = tm.getNetworkType();
				
				if (networkType==TelephonyManager.NETWORK_TYPE_UMTS){
					WebIF.proxyip = "10.0.0.172";
				}
				else if (networkType==TelephonyManager.NETWORK_TYPE_GPRS){
					WebIF.proxyip = "10.0.0.172";
				}
				else if (networkType==TelephonyManager.NETWORK_TYPE_EDGE){
					WebIF.proxyip = "10.0.0.172";
				}
				else{
					WebIF.proxyip = "10.0.0.200";
				}
			} catch (Exception e) {
				
			}
			return result;
		}catch(Exception e){
			return "";
		}
	}
}
