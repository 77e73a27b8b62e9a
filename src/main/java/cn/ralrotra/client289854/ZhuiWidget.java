/*
 * Keeps a home-screen widget showing one random headline from a local XML cache, and starts the
 * background check service. onEnabled schedules a repeating update broadcast tagged with an AppID
 * extra, and onDisabled cancels it. onReceive ignores update broadcasts that lack that tag. On
 * each tagged tick it either reads the cache file or, if the file is missing and a login string
 * exists, fetches the list on a worker thread to create it. Because that fetch runs in the
 * background, the headlines it saves appear only on a later tick.
 */
package cn.ralrotra.client289854;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;
import android.widget.RemoteViews;

import cn.ralrotra.client289854.api.Content;
import cn.ralrotra.client289854.api.Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ZhuiWidget extends AppWidgetProvider {
	private static final String LOG_TAG = "WidgetProvider"; 
	
	/**
	 * The real refresh is done in onReceive when a tagged update broadcast arrives; this override
	 * only delegates.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
    		int[] appWidgetIds) {  
        super.onUpdate(context, appWidgetManager, appWidgetIds);  
    }  
  
    /**
     * Handles three cases: widget deletion, a tagged periodic update that rebuilds every
     * instance's views, and the custom "ContentClick" action.
     */
    public void onReceive(Context context, Intent intent) {  
        super.onReceive(context, intent);  
        String action = intent.getAction();  
        Log.d(LOG_TAG,"OnReceive:Action: " + action);  
        
        // Forwards the deletion to onDeleted only when the intent carries a valid widget id.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {  
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,  
                    AppWidgetManager.INVALID_APPWIDGET_ID);  
            
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {  
                this.onDeleted(context, new int[] { appWidgetId });  
            }  
        }
        else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)){
        	// Returns early when the broadcast has no extras or an AppID other than this package,
        	// so update broadcasts without the extra set in onEnabled do not redraw the widget.
        	try {
        		Bundle bdl = intent.getExtras();
    			if (bdl==null) {
    				return;
    			}
    			String AppID = bdl.getString("AppID");
    			if (AppID == null){
    				Log.d(LOG_TAG,"OnReceive:Extras:AppID:null");
    				return;
    			}
    			if (AppID!=null && !AppID.equals("cn.ralrotra.client289854")) {
    				Log.d(LOG_TAG,"OnReceive:Extras:AppID:" + AppID );
    				return;
    			}
			} catch (Exception e) {
				return;
			}
        	
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
            // Collects every placed instance of this provider so that each one gets the same
            // rebuilt content.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds( new ComponentName(context, ZhuiWidget.class));  
            final int N = appWidgetIds.length;
        	SharedPreferences pf = context.getSharedPreferences("cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
        	int starttime = Integer.parseInt(pf.getString("starttime", "5"));
        	int endtime =Integer.parseInt(pf.getString("endtime", "20"));
        	// An empty stored login string means the user is not logged in, which decides both the
        	// text shown and whether a fetch is started.
        	String loginstr = context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr", "");
        	boolean loginflag = true;
        	if (loginstr.equals(""))
        		loginflag = false;
        	ArrayList<String> allcontent = new ArrayList<String>();
        	// The cache lives in the app's private files directory; this method writes it only
        	// when it does not yet exist.
        	File fl = context.getFileStreamPath("ZHUI_WIDGET_CACHE.xml");
        	if (fl.exists()){
    				try {
    					FileInputStream setting = context.openFileInput("ZHUI_WIDGET_CACHE.xml");
    					try {
    					DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();  
	        		    DocumentBuilder db=dbf.newDocumentBuilder(); 
	
	        		    Document dc=db.parse(setting);    
	    			    // Each TEXT element holds one headline line.
	    			    NodeList items=dc.getElementsByTagName("TEXT");
	    			    Log.d(LOG_TAG,"NodeList" + items.getLength());
	    			    
	    			    for (int i =0;i <items.getLength();i ++){
	    			    	// A TEXT element with no child makes getFirstChild() null; the
	    			    	// exception is caught below, and the lines read before it are kept.
	    			    	allcontent.add(items.item(i).getFirstChild().getNodeValue());   			    	
	    			    }
    					} finally {
	    			    setting.close();
    					}
					} catch (Exception e) {
    					Log.d(LOG_TAG,"read widget cache error:" + e.getMessage());
					}
        	}    
        	else{
        		Log.d(LOG_TAG,"No Cache,ready for read");
        		// The fetch runs only for logged-in users with no cache, and it runs off the
        		// calling thread because network access is not allowed on the main thread. On this
        		// pass allcontent stays empty.
        		if (loginflag){
	        		Thread myThread = new Thread() {
	        			public void run() {
	        				Log.d(LOG_TAG,"Read Cache Start");
	        				try { 
	        					// Requests page 1 of the list with a picture width of 0, without
	        					// forcing a refresh.
	        					Model.ListInfo newcontent = Content.List(context, new Model.ActionItem(), 1, 0, false);
	        					
	        					// The file is written only for a successful, non-empty result, so
	        					// an empty list leaves no file and the next tick tries again.
	        					if (newcontent.Status.Status && newcontent.CItems.size()>0)
	        					{
	        						XmlSerializer serializer = Xml.newSerializer();
	            					StringWriter writer = new StringWriter();
	            					String szdata = "";
	    							try {
	    								serializer.setOutput(writer);	
	    			                    serializer.startDocument("UTF-8", true);
	    			                    serializer.startTag("", "Items");	
	    			                    for (Model.CItem xitem : newcontent.CItems) {  
	    			                        serializer.startTag("", "TEXT");
	    			                        // Each line is stored as Title(AddDate), and that text
	    			                        // is shown unchanged by the widget.
	    			                        serializer.text(xitem.Title+"("+ xitem.AddDate +")");
	    			                        serializer.endTag("", "TEXT");
	    			                    }
	    			                    serializer.endTag("", "Items");
	    			                    serializer.endDocument();  
	    			                    szdata = writer.toString();
	    							} catch (Exception e) {
	    		        				Log.d(LOG_TAG,"Read widget content list error:" + e.getMessage());
	    							}
	    							
	        						// szdata stays empty when serialization failed, which skips
	        						// writing a partial file.
	        						if (!szdata.equals(""))
	        		        		{
	    				            try {
	    				            	// MODE_PRIVATE replaces any existing file of the same
	    				            	// name.
	    				            	OutputStream out = context.openFileOutput("ZHUI_WIDGET_CACHE.xml", Context.MODE_PRIVATE); 
	    				                OutputStreamWriter outwriter=new OutputStreamWriter(out); 
	    				                outwriter.write(writer.toString());   
	    				                outwriter.close();   
	    				                out.close(); 
	    							} catch (Exception e) {
	    		        				Log.d(LOG_TAG,"write widget content list error:" + e.getMessage());
	    							}
	        		        		}
	        					}	
	        					
	        				} catch (Exception e) {
	        					
	        				}
	        				
	        			}
	        			};
	                    myThread.start();
        		}
        		
        	}
        	
        	// With 3 cached lines, nextInt(3) returns 0, 1 or 2, so each instance independently
        	// shows any one of them.
        	int allc = allcontent.size();
    		Random rd = new Random();
    		
        	for (int i=0; i<N; i++)  
            {  
            		int appWidgetId = appWidgetIds[i];  
            		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
	             
		            Intent mainIntent = new Intent(context, main.class);  
		            // Request code 0 and no flags, so every instance shares one PendingIntent that
		            // opens main.
		            PendingIntent pendMainIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
		            views.setOnClickPendingIntent(R.id.widgetimg, pendMainIntent);	
		            
		            // When logged out, both the image and the right-hand area open main, where the
		            // user can log in.
		            if (loginflag==false)
		            {
		            	views.setTextViewText(R.id.widgettext, "您尚未登录，请点击登录");
		            	views.setOnClickPendingIntent(R.id.widgetright, pendMainIntent);
		            }
		            else
		            {
		            	if (allc>0)
			            {
			            	views.setTextViewText(R.id.widgettext, allcontent.get(rd.nextInt(allc)));
			            }
		            	else
		            	{
		            		views.setTextViewText(R.id.widgettext, "暂无内容更新，请稍候等待更新或定制要追的内容");
		            	}
		            	
		            	// The views are pushed here, and pushed again at the end of the loop after
		            	// the right-hand click intent has been added.
		            	appWidgetManager.updateAppWidget(appWidgetId, views);
			            Intent rightIntent = new Intent(context, CListActivity.class);
			            // ZID 0 and ActionID 0 are passed to CListActivity as the ActionItem extra
			            // for the right-hand area.
			            Model.ActionItem aim = new Model.ActionItem();
			            aim.ZID = 0;
			            aim.ActionID = 0;
			            rightIntent.putExtra("ActionItem", aim);
			            PendingIntent pendrightIntent = PendingIntent.getActivity(context, 0, rightIntent, 0);
			            views.setOnClickPendingIntent(R.id.widgetright, pendrightIntent);
		            }
		            // Each tick restarts CheckNewService if main reports it is not running.
		            if (!main.isServiceRunning(context))
		            	context.startService(new Intent(context, CheckNewService.class));
		            appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        	
        }
        else if (action.equals("ContentClick")){
        	Intent newintent = new Intent(context, CListActivity.class);
        	newintent.putExtra("ZID", 0);
        	newintent.putExtra("ActionID", 0);
        	newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(newintent);
        }
    } 
    
	@Override  
    public void onEnabled(Context context) {  
    	// Runs when the first instance is placed: it schedules a repeating broadcast that drives
    	// every later refresh.
    	Log.d(LOG_TAG,"第一个实例启用 "); 
        // Whenever the first widget for this provider is created  
		Intent intent=new Intent();   
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// onReceive accepts an update only when this extra equals the package name.
		intent.putExtra("AppID", "cn.ralrotra.client289854");
		PendingIntent pendintent=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		// Fires once at once, then every 10*1000 = 10,000 ms on the elapsed clock;
		// ELAPSED_REALTIME does not wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 10*1000, pendintent);   
        super.onEnabled(context);  
    }
	 @Override  
	    public void onDisabled(Context context) {  
			// Rebuilds the same broadcast with the same request code, so cancel matches the alarm
			// set in onEnabled; extras are not part of PendingIntent matching.
			Intent intent=new Intent();   
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
			intent.putExtra("AppID", "cn.ralrotra.client289854");
			PendingIntent pendintent=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
			alarmManager.cancel(pendintent);     
	        super.onDisabled(context);  
	    }

}
