/*
 * Parses API replies into objects with public fields. Every reply type builds an APIStatus from
 * the same top-level object, so Status and ReturnCode sit beside the payload keys. All reads use
 * the opt* accessors, so a missing key gives false, 0 or "" instead of throwing. A reply with no
 * Status therefore counts as failed.
 */
package cn.ralrotra.client289854.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API server's replies; each member is read from the reply's key of the same name.
 */
public class Model {
	public static class APIStatus {
		public boolean Status;
		public String ReturnCode;

		public APIStatus(JSONObject json) {
			Status = json.optBoolean("Status");
			ReturnCode = json.optString("ReturnCode");
		}
	}

	public static class LoginStatusInfo {
		public APIStatus Status;
		public String LoginStr;

		public LoginStatusInfo(JSONObject json) {
			Status = new APIStatus(json);
			LoginStr = json.optString("LoginStr");
		}
	}

	public static class AutoRegStatusInfo {
		public APIStatus Status;
		public String LoginStr, UserName, PassWord;

		public AutoRegStatusInfo(JSONObject json) {
			Status = new APIStatus(json);
			LoginStr = json.optString("LoginStr");
			UserName = json.optString("UserName");
			PassWord = json.optString("PassWord");
		}
	}

	public static class ActionItem implements Serializable {
		/**
		 * Serializable so CListActivity can receive a whole item as an intent extra; the fixed
		 * serialVersionUID keeps serialized items readable while the field set stays the same.
		 */
		private static final long serialVersionUID = 1L;
		public int ZID, ActionID, CacheTime, UIControl;
		/**
		 * Strings start as "" so an item made with the no-arg constructor, as CListActivity
		 * builds, never has a null Title or ActionParam.
		 */
		public String SourceID = "", APIURL = "", ActionParam = "", Title = "";

		public ActionItem() {
		}

		public ActionItem(JSONObject json) {
			ZID = json.optInt("ZID");
			ActionID = json.optInt("ActionID");
			CacheTime = json.optInt("CacheTime");
			UIControl = json.optInt("UIControl");
			SourceID = json.optString("SourceID");
			APIURL = json.optString("APIURL");
			ActionParam = json.optString("ActionParam");
			Title = json.optString("Title");
		}
	}

	public static class CItem {
		public String Title, AddDate;

		public CItem(JSONObject json) {
			Title = json.optString("Title");
			AddDate = json.optString("AddDate");
		}
	}

	public static class ListInfo {
		public APIStatus Status;
		public ArrayList<CItem> CItems = new ArrayList<CItem>();

		public ListInfo(JSONObject json) {
			Status = new APIStatus(json);
			JSONArray a = json.optJSONArray("CItems");
			// The a != null test leaves the list empty, not null, when the reply has no CItems
			// key; the same pattern holds for every list below.
			for (int i = 0; a != null && i < a.length(); i++)
				CItems.add(new CItem(a.optJSONObject(i)));
		}
	}

	public static class NewCheck {
		public APIStatus Status;
		public int NewCount;
		/**
		 * CheckNewService stores LastID and sends it back on the next check.
		 */
		public String LastID;

		public NewCheck(JSONObject json) {
			Status = new APIStatus(json);
			NewCount = json.optInt("NewCount");
			LastID = json.optString("LastID");
		}
	}

	public static class ZIDInfo {
		public APIStatus Status;
		public int ZID;
		public String Title;
		/**
		 * ActionItems stay empty when the key is absent; ZIDList reuses this constructor for each
		 * of its entries.
		 */
		public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();

		public ZIDInfo(JSONObject json) {
			Status = new APIStatus(json);
			ZID = json.optInt("ZID");
			Title = json.optString("Title");
			JSONArray a = json.optJSONArray("ActionItems");
			for (int i = 0; a != null && i < a.length(); i++)
				ActionItems.add(new ActionItem(a.optJSONObject(i)));
		}
	}

	public static class ZIDList {
		public APIStatus Status;
		public ArrayList<ZIDInfo> ZIDInfos = new ArrayList<ZIDInfo>();

		public ZIDList(JSONObject json) {
			Status = new APIStatus(json);
			JSONArray a = json.optJSONArray("ZIDInfos");
			for (int i = 0; a != null && i < a.length(); i++)
				ZIDInfos.add(new ZIDInfo(a.optJSONObject(i)));
		}
	}

	public static class HtmlPageInfo {
		public APIStatus Status;
		public String Html;

		public HtmlPageInfo(JSONObject json) {
			Status = new APIStatus(json);
			Html = json.optString("Html");
		}
	}

	public static class FormItem {
		public String Name, Title, Value;

		public FormItem(JSONObject json) {
			Name = json.optString("Name");
			Title = json.optString("Title");
			Value = json.optString("Value");
		}
	}

	/**
	 * ApiFormShowList and ApiSelectLists share this helper because both replies carry the same
	 * FormItems key; it always returns a list, empty when the key is missing.
	 */
	static ArrayList<FormItem> FormItems(JSONObject json) {
		ArrayList<FormItem> items = new ArrayList<FormItem>();
		JSONArray a = json.optJSONArray("FormItems");
		for (int i = 0; a != null && i < a.length(); i++)
			items.add(new FormItem(a.optJSONObject(i)));
		return items;
	}

	public static class ApiFormShowList {
		public APIStatus Status;
		public ArrayList<FormItem> FormItems;

		public ApiFormShowList(JSONObject json) {
			Status = new APIStatus(json);
			FormItems = Model.FormItems(json);
		}
	}

	public static class ApiSelectLists {
		public APIStatus Status;
		public ArrayList<FormItem> FormItems;

		public ApiSelectLists(JSONObject json) {
			Status = new APIStatus(json);
			FormItems = Model.FormItems(json);
		}
	}

	public static class ActionResult {
		public APIStatus Status;

		public ActionResult(JSONObject json) {
			Status = new APIStatus(json);
		}
	}

	public static class Share2AIID {
		public APIStatus Status;
		public String AIID;

		public Share2AIID(JSONObject json) {
			Status = new APIStatus(json);
			AIID = json.optString("AIID");
		}
	}

	public static class Share2ActionItem {
		public APIStatus Status;
		public ActionItem ActionItem;

		public Share2ActionItem(JSONObject json) {
			Status = new APIStatus(json);
			JSONObject ai = json.optJSONObject("ActionItem");
			// ActionItem is null when the reply has no object under that key, so callers must
			// check it, not only Status.
			ActionItem = ai == null ? null : new ActionItem(ai);
		}
	}

	public static class NotifyInfo {
		public APIStatus Status;
		public String LastID, Title, Content;

		public NotifyInfo(JSONObject json) {
			Status = new APIStatus(json);
			LastID = json.optString("LastID");
			Title = json.optString("Title");
			Content = json.optString("Content");
		}
	}

	public static class UpdateInfo {
		public APIStatus Status;
		public String Version, URL;

		public UpdateInfo(JSONObject json) {
			Status = new APIStatus(json);
			Version = json.optString("Version");
			URL = json.optString("URL");
		}
	}
}
