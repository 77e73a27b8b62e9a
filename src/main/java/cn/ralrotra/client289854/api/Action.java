/*
 * Builds request URLs for the action endpoints (show, result, catalog) and wraps the JSON reply in
 * the matching model type. The base URL comes from the ActionItem or the default, followed by
 * ActionID, ZID and the shared parameters from URLParam. SourceID and the raw QueryString are
 * appended only when they are non-null.
 */
package cn.ralrotra.client289854.api;

import android.content.Context;

public class Action {
	/**
	 * Passes CacheTime together with a flag that is true only when CacheTime is zero or more, so a
	 * negative CacheTime turns that flag off.
	 */
	public static Model.ApiFormShowList Show(Context MyContext,int ZID,int ActionID,String SourceID,String QueryString, Model.ActionItem tempAction,boolean ForceRefresh) throws Exception{
		
    	String u = URLParam.APIURL(MyContext, tempAction.APIURL) + "/action/Show." + URLParam.APIExt + "?ActionID=" + ActionID + "&ZID=" + ZID + URLParam.Param(MyContext);
    	if (SourceID != null){
    		u += "&SourceID=" + SourceID;
    	}
    	if (QueryString != null){
    		// QueryString is appended as is, so it must carry its own leading "&" and any
    		// encoding.
    		u += QueryString;
    	}
    	return new Model.ApiFormShowList(WebIF.GetJSONObject(MyContext, u, tempAction.CacheTime,(tempAction.CacheTime>=0),ForceRefresh));
	}
	
	/**
	 * Unlike Show, this GET variant always passes false as the cache flag, whatever CacheTime is.
	 */
	public static Model.ActionResult Result(Context MyContext,int ZID,int ActionID,String SourceID,String QueryString, Model.ActionItem tempAction,boolean ForceRefresh) throws Exception{
		String u = URLParam.APIURL(MyContext, tempAction.APIURL) + "/action/Result." + URLParam.APIExt + "?ActionID=" + ActionID + "&ZID=" + ZID + URLParam.Param(MyContext);
    	if (SourceID != null){
    		u += "&SourceID=" + SourceID;
    	}
    	if (QueryString != null){
    		u += QueryString;
    	}
    	return new Model.ActionResult(WebIF.GetJSONObject(MyContext, u, tempAction.CacheTime,false,ForceRefresh));
	}
	
	/**
	 * This variant sends the parameters as the POST body with the files through WebIF.PostFile,
	 * and the URL carries no query string.
	 */
	public static Model.ActionResult Result(Context MyContext,int ZID,int ActionID,String SourceID,String QueryString, FormFile[] files, Model.ActionItem tempAction) throws Exception{
		String u = URLParam.APIURL(MyContext, tempAction.APIURL) + "/action/Result." + URLParam.APIExt;
		String p = "ActionID=" + ActionID + "&ZID=" + ZID + URLParam.Param(MyContext);
    	if (SourceID != null){
    		p += "&SourceID=" + SourceID;
    	}
    	if (QueryString != null){
    		p += QueryString;
    	}
    	
    	return new Model.ActionResult(WebIF.PostFile(u,p,files));
	}
	
	/**
	 * CataLogID is always added, even when null; CataValue is added only when it is non-null.
	 */
	public static Model.ApiSelectLists Catalog(Context MyContext,int ZID,int ActionID, String CataLogID, String CataValue, String SourceID,String QueryString, Model.ActionItem tempAction,boolean ForceRefresh) throws Exception{
		String u = URLParam.APIURL(MyContext, tempAction.APIURL) + "/action/Catalog." + URLParam.APIExt + "?ActionID=" + ActionID + "&ZID=" + ZID + "&CataLogID=" + CataLogID + URLParam.Param(MyContext);
    	if (SourceID != null){
    		u += "&SourceID=" + SourceID;
    	}
    	if (CataValue != null){
    		u += "&CataValue=" + CataValue;
    	}
    	if (QueryString != null){
    		u += QueryString;
    	}
    	return new Model.ApiSelectLists(WebIF.GetJSONObject(MyContext, u, tempAction.CacheTime,(tempAction.CacheTime>=0),ForceRefresh));
	}
}
