/*
 * Builds image-proxy URLs and fetches bitmaps, notifications and update information from the
 * utility endpoints. The image endpoints use a fixed ".ashx" path instead of APIExt, and they
 * either return the URL or pass it to WebIF.ImageShow. Notify and Update wrap JSON replies from
 * WebIF.GetJSONObject, with cache time 0 and a forced refresh.
 */
package cn.ralrotra.client289854.api;

import android.content.Context;
import android.graphics.Bitmap;

public class Utility {
	public static Bitmap ImageShow(Context MyContext,String u, int LimitWidth) throws Exception
	{
		// u is inserted unencoded before the shared parameters, so any "&" in it would split the
		// query; callers pass it already encoded.
		return WebIF.ImageShow(URLParam.APIURL(MyContext, "") + "/utility/ImageShow.ashx?LimitWidth=" + LimitWidth + "&U=" + u + URLParam.Param(MyContext));
	}
	
	public static String GetImageShowURL(Context MyContext,String u, int LimitWidth)
	{
		return URLParam.APIURL(MyContext, "") + "/utility/ImageShow.ashx?LimitWidth=" + LimitWidth + "&U=" + u + URLParam.Param(MyContext);
	}
	
	public static String GetImageShowURL(Context MyContext,String u, int LimitWidth, int LimitHeight)
	{
		return URLParam.APIURL(MyContext, "") + "/utility/ImageShow.ashx?LimitWidth=" + LimitWidth + "&LimitHeight=" + LimitHeight + "&U=" + u + URLParam.Param(MyContext);
	}
	
	public static Bitmap ImageShow(Context MyContext,String u) throws Exception
	{
		// ShowOrg=1 asks for the original image instead of one limited by width.
		return WebIF.ImageShow(URLParam.APIURL(MyContext, "") + "/utility/ImageShow.ashx?ShowOrg=1&U=" + u + URLParam.Param(MyContext));
	}
	
	public static Model.NotifyInfo Notify(Context MyContext,String LastID) throws Exception{
		// PageSize=1 returns at most one notice newer than LastID.
		String url = URLParam.APIURL(MyContext, "") + "/utility/Notify." + URLParam.APIExt + "?LastID=" + LastID + "&PageSize=1" + URLParam.Param(MyContext);
		
    	return new Model.NotifyInfo(WebIF.GetJSONObject(MyContext, url, 0,true,true));
	}
	
	public static Model.UpdateInfo Update(Context MyContext) throws Exception{
		String url = URLParam.APIURL(MyContext, "") + "/utility/Update." + URLParam.APIExt + "?" + URLParam.Param(MyContext);
		// Prints only the base endpoint, without the query parameters.
		System.out.println("u = " + URLParam.APIURL(MyContext, "") + "/utility/Update." + URLParam.APIExt);
    	return new Model.UpdateInfo(WebIF.GetJSONObject(MyContext, url, 0,true,true));
	}
}
