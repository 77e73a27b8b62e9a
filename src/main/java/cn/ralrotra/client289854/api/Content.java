/*
 * Builds URLs for the content endpoints (subscription lists, add and remove, page show, item list,
 * new-item check, share links) and wraps each JSON reply in its model type. Every URL ends with
 * URLParam.Param, and each call passes WebIF its own cache time and flags: fixed values for list
 * lookups, 0 with a forced refresh for changes, and the ActionItem's CacheTime for shows and
 * lists.
 */
package cn.ralrotra.client289854.api;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

public class Content {
	public static Model.ZIDInfo ZIDActionItems(Context MyContext, int ZID, boolean ForceRefresh) throws Exception{
    	String u = URLParam.APIURL(MyContext, "") + "/content/ZIDItems." + URLParam.APIExt + "?ZID=" + ZID + URLParam.Param(MyContext);
    	
    	// Uses a fixed cache time of 60 with the cache flag on.
    	return new Model.ZIDInfo(WebIF.GetJSONObject(MyContext, u, 60,true,ForceRefresh));
	}
	
	public static Model.ZIDList ZIDList(Context MyContext,int ZID, int PicWidth, boolean ForceRefresh) throws Exception{
		String u = URLParam.APIURL(MyContext, "") + "/content/ZIDList." + URLParam.APIExt + "?ZID=" + ZID + "&TEXTHTML=1&PicWidth=" + PicWidth + URLParam.Param(MyContext);
		
    	return new Model.ZIDList(WebIF.GetJSONObject(MyContext, u, 60,true,ForceRefresh));
	}
	
	/**
	 * Asks for all entries with GetAll=1 instead of a ZID, and uses a longer cache time of 600.
	 */
	public static Model.ZIDList ZIDAllList(Context MyContext, int ZID, int PicWidth, boolean ForceRefresh) throws Exception{
		String u = URLParam.APIURL(MyContext, "") + "/content/ZIDList." + URLParam.APIExt + "?GetAll=1&TEXTHTML=1&PicWidth=" + PicWidth + URLParam.Param(MyContext);
		
    	return new Model.ZIDList(WebIF.GetJSONObject(MyContext, u, 600,true,ForceRefresh));
	}
	
	/**
	 * Add and delete pass cache time 0, cache flag false and force refresh true, so they always
	 * reach the server.
	 */
	public static Model.APIStatus ZIDAdd(Context MyContext,int ZID, int BeforeZID, int AfterZID) throws Exception{
		String u = URLParam.APIURL(MyContext, "") + "/content/ZIDAdd." + URLParam.APIExt + "?ZID=" + ZID + "&BeforeZID=" + BeforeZID + "&AfterZID=" + AfterZID + URLParam.Param(MyContext);
		
    	return new Model.APIStatus(WebIF.GetJSONObject(MyContext, u, 0,false,true));
	}
	
	public static Model.APIStatus ZIDDel(Context MyContext,int ZID) throws Exception{
		String u = URLParam.APIURL(MyContext, "") + "/content/ZIDDEL." + URLParam.APIExt + "?ZID=" + ZID + URLParam.Param(MyContext);
		
    	return new Model.APIStatus(WebIF.GetJSONObject(MyContext, u, 0,false,true));
	}
	
	/**
	 * SourceID, NextTemplate and Refresh must be non-null because equals is called on them; empty
	 * strings leave those parameters out.
	 */
	public static Model.HtmlPageInfo Show(Context MyContext,int ZID,int ActionID, String SourceID, String ActionParam,int CurrentPage, int NoOptimize,String NextTemplate,String Refresh, int Picwidth, Model.ActionItem AI, boolean ForceRefresh) throws Exception{
		// PageSize=9999999 asks for the whole content in one page; CurrentPage is still sent.
		String u = URLParam.APIURL(MyContext, AI.APIURL) + "/content/Show." + URLParam.APIExt + "?ZID=" + ZID + "&ActionID=" + ActionID + "&PageSize=9999999";
    	// ActionParam is inserted raw between the shared parameters and NoOptimize, so it must
    	// begin with "&".
    	u += "&HtmlEncode=1&PicWidth=" + Picwidth + "&CurrentPage=" + CurrentPage + URLParam.Param(MyContext) + ActionParam + "&NoOptimize=" + NoOptimize;
    	if (!SourceID.equals("")){
    		u += "&SourceID=" + SourceID;
    	}
    	if (!NextTemplate.equals("")){
    		u += "&Nav=" + NextTemplate;
    	}
    	
    	if (!Refresh.equals("")){
    		u += "&Refresh=" + Refresh;
    	}
    	
    	return new Model.HtmlPageInfo(WebIF.GetJSONObject(MyContext, u, AI.CacheTime,(AI.CacheTime>=0),ForceRefresh));
	}
	
	public static Model.ListInfo List(Context MyContext,Model.ActionItem AI, int CurrentPage, int Picwidth, boolean ForceRefresh) throws Exception{
		// SourceID is concatenated directly, so a null value is sent as the text "null".
		String u = URLParam.APIURL(MyContext, AI.APIURL) + "/content/List." + URLParam.APIExt + "?ActionID=" + AI.ActionID + "&SourceID=" + AI.SourceID + "&ZID=" + AI.ZID + AI.ActionParam + "&TEXTHTML=1&CurrentPage=" + CurrentPage + "&PicWidth=" + Picwidth+ "&UIControl=" + AI.UIControl + URLParam.Param(MyContext);
		// Only UIControl 6 asks for an unpaged list; other controls get the server's default page
		// size.
		if (AI.UIControl==6)
			u += "&PageSize=9999999";
		
    	return new Model.ListInfo(WebIF.GetJSONObject(MyContext, u, AI.CacheTime,(AI.CacheTime>=0),ForceRefresh));
		
	}
	
	public static Model.NewCheck NewCheck(Context MyContext,String LastID) throws Exception{
		String u = URLParam.APIURL(MyContext, "") + "/content/NewCheck." + URLParam.APIExt + "?ZID=0&LastID=" + LastID + URLParam.Param(MyContext);
		Log.d("CheckNewService", "NewCheck:LastID=" + LastID);
    	return new Model.NewCheck(WebIF.GetJSONObject(MyContext, u, 0,true,false));
	}
	
	public static Model.Share2AIID Share2AIID(Context MyContext,String ActionItem, String Param) throws Exception{
		// The one-argument URLEncoder.encode uses the platform default charset.
		String u = URLParam.APIURL(MyContext, "") + "/content/Share2AIID." + URLParam.APIExt + "?ActionItem=" + URLEncoder.encode(ActionItem)+ "&Title=" + URLEncoder.encode(Param) + URLParam.Param(MyContext);

    	return new Model.Share2AIID(WebIF.GetJSONObject(MyContext, u, 0,true,false));
	}
	
	public static Model.Share2ActionItem Share2ActionItem(Context MyContext,String AIID) throws Exception{
		String u = URLParam.APIURL(MyContext, "") + "/content/Share2ActionItem." + URLParam.APIExt + "?AIID=" + AIID + URLParam.Param(MyContext);

    	return new Model.Share2ActionItem(WebIF.GetJSONObject(MyContext, u, 0,true,false));
	}
}
