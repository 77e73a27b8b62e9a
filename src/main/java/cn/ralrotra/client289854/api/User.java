/*
 * Sends account requests (login, registration, automatic registration, password and username
 * change) to the passport endpoints and wraps each JSON reply. Names and optional contact fields
 * go into the query string with the shared parameters. Passwords are always sent URL-encoded as
 * the POST body through WebIF.PostFile.
 */
package cn.ralrotra.client289854.api;

import android.content.Context;

import cn.ralrotra.client289854.R;

import java.net.URLEncoder;

public class User {
	
	public static Model.LoginStatusInfo login(Context MyContext,String u, String p) throws Exception{
		String url = URLParam.APIURL(MyContext, "") + "/passport/UserLogin." + URLParam.APIExt + "?u=" + URLEncoder.encode(u) + URLParam.Param(MyContext);
    	
    	// The username travels in the URL, and the password is posted in the body.
    	return new Model.LoginStatusInfo(WebIF.PostFile(url, "p=" + URLEncoder.encode(p), null));
	}
	
	public static Model.LoginStatusInfo register(Context MyContext,String u, String p,String ph,String em) throws Exception{
		String url = URLParam.APIURL(MyContext, "") + "/passport/UserReg." + URLParam.APIExt + "?UserName=" + URLEncoder.encode(u) + URLParam.Param(MyContext);
    	// Phone and email are added only when they are non-null and non-empty.
    	if (ph!=null && !ph.equals("")){
    		url += "&UserPhone=" + URLEncoder.encode(ph);
    	}
    	if (em!=null && !em.equals("")){
    		url += "&UserEmail=" + URLEncoder.encode(em);
    	}
    	return new Model.LoginStatusInfo(WebIF.PostFile(url, "PassWord=" + URLEncoder.encode(p), null));
	}
	
	public static Model.AutoRegStatusInfo UserAutoReg(Context MyContext) throws Exception{
		// DevName is taken from resources and appended without encoding; this call forces a fresh
		// GET.
		String url = URLParam.APIURL(MyContext, "") + "/passport/UserRegAuto." + URLParam.APIExt + "?DevName=" + MyContext.getString(R.string.DevName) + URLParam.Param(MyContext);
    	
    	return new Model.AutoRegStatusInfo(WebIF.GetJSONObject(MyContext, url, 0,false,true));
	}
	
	public static Model.APIStatus UserPswEdit(Context MyContext,String OldPSW, String NewPSW) throws Exception{
		// The "?" here is followed by the "&" that Param begins with.
		String url = URLParam.APIURL(MyContext, "") + "/passport/UserPswEdit." + URLParam.APIExt + "?" + URLParam.Param(MyContext);
		
    	return new Model.APIStatus(WebIF.PostFile(url, "OldPassWord=" + URLEncoder.encode(OldPSW) + "&NewPassWord=" + URLEncoder.encode(NewPSW), null));
	}
	
	/**
	 * Returns a LoginStatusInfo like login, authorised by the current password posted in the body.
	 */
	public static Model.LoginStatusInfo UserNameEdit(Context MyContext,String OldPSW, String newu) throws Exception{
		String url = URLParam.APIURL(MyContext, "") + "/passport/UserNameEdit." + URLParam.APIExt + "?NewUserName=" + URLEncoder.encode(newu) + URLParam.Param(MyContext);
		
    	return new Model.LoginStatusInfo(WebIF.PostFile(url, "PassWord=" + URLEncoder.encode(OldPSW), null));
	}
}
