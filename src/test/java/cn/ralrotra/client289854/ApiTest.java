/*
 * Calls the api layer directly against the stub server and checks the parsed Model objects. It
 * covers account calls, subscriptions and content, form actions, image and notice utilities, and
 * the reply cache. Expected values come from the data the stub seeds on each start; for example,
 * demo starts with subscriptions 1 and 2.
 */
package cn.ralrotra.client289854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.ralrotra.client289854.api.Action;
import cn.ralrotra.client289854.api.Content;
import cn.ralrotra.client289854.api.FormFile;
import cn.ralrotra.client289854.api.Model;
import cn.ralrotra.client289854.api.URLParam;
import cn.ralrotra.client289854.api.User;
import cn.ralrotra.client289854.api.Utility;
import cn.ralrotra.client289854.api.WebIF;

import org.junit.Test;

import stubs.ApiServer;

public class ApiTest extends AppTest {
	/**
	 * IDs are joined in reply order, so "132" checks both membership and order.
	 */
	private String ids(Model.ZIDList list) {
		String ids = "";
		for (Model.ZIDInfo z : list.ZIDInfos)
			ids += z.ZID;
		return ids;
	}

	@Test
	public void userCalls() throws Exception {
		assertTrue(User.register(app, "li", "pw1", "", null).Status.Status);
		assertEquals("用户名已被使用", User.register(app, "li", "x", null, null).Status.ReturnCode);
		assertEquals("用户名或密码错误", User.login(app, "li", "wrong").Status.ReturnCode);
		// Later user calls act for this login through URLParam.LoginStr.
		URLParam.LoginStr = User.login(app, "li", "pw1").LoginStr;
		assertEquals("原密码错误", User.UserPswEdit(app, "wrong", "pw2").ReturnCode);
		assertTrue(User.UserPswEdit(app, "pw1", "pw2").Status);
		assertFalse(User.login(app, "li", "pw1").Status.Status);
		Model.LoginStatusInfo renamed = User.UserNameEdit(app, "pw2", "li2");
		assertTrue(renamed.Status.Status);
		assertFalse(User.login(app, "li", "pw2").Status.Status);
		assertTrue(User.login(app, "li2", "pw2").Status.Status);
		// Cleared so UserAutoReg runs without a login.
		URLParam.LoginStr = "";
		Model.AutoRegStatusInfo auto = User.UserAutoReg(app);
		assertTrue(auto.UserName.startsWith("android"));
		assertTrue(User.login(app, auto.UserName, auto.PassWord).Status.Status);
		// ApiServer.requests records request addresses; a password must never appear in one.
		assertFalse("a password in a request address", ApiServer.requests.toString().contains("=pw"));
	}

	@Test
	public void subscriptionsAndContent() throws Exception {
		// Before login, the list call fails with a login prompt as ReturnCode.
		assertEquals("请先登录", Content.ZIDList(app, 0, 0, true).Status.ReturnCode);
		storeLogin();
		assertTrue(Content.ZIDAdd(app, 3, 2, 0).Status);
		// After adding 3, the list comes back ordered 1, 3, 2.
		assertEquals("132", ids(Content.ZIDList(app, 0, 0, true)));
		assertEquals(3, Content.ZIDAllList(app, 0, 0, true).ZIDInfos.size());
		assertTrue(Content.ZIDDel(app, 1).Status);
		// A second delete of the same ID fails with its own ReturnCode.
		assertEquals("未追该栏目", Content.ZIDDel(app, 1).ReturnCode);
		Model.ZIDInfo zid = Content.ZIDActionItems(app, 2, true);
		assertEquals("体育快讯", zid.Title);
		assertEquals(1, zid.ActionItems.get(0).ActionID);

		Model.ActionItem all = new Model.ActionItem();
		// A bare ActionItem lists from the unfiltered content.
		Model.ListInfo list = Content.List(app, all, 1, 0, true);
		assertEquals("明日降温", list.CItems.get(0).Title);
		assertEquals("2026-12-02", list.CItems.get(1).AddDate);
		// With ActionParam "&PageSize=1", page 2's first entry differs from page 1's first, so the
		// parameter reaches the server.
		all.ActionParam = "&PageSize=1";
		assertEquals("联赛开幕", Content.List(app, all, 2, 0, true).CItems.get(0).Title);
		assertTrue(Content.Show(app, 1, 1, "103", "", 1, 0, "", "", 0, all, true).Html.contains("芯片新进展"));
		// From mark 102 the check reports one new item and the mark to store next, 104.
		Model.NewCheck nc = Content.NewCheck(app, "102");
		assertEquals(1, nc.NewCount);
		assertEquals("104", nc.LastID);

		// Sharing round-trips: the AIID from Share2AIID resolves back to an item with the same ZID
		// and Title.
		String aiid = Content.Share2AIID(app, "{\"ZID\":2,\"ActionID\":1,\"Title\":\"联赛\"}", "分享").AIID;
		Model.ActionItem shared = Content.Share2ActionItem(app, aiid).ActionItem;
		assertEquals(2, shared.ZID);
		assertEquals("联赛", shared.Title);
	}

	@Test
	public void actionCalls() throws Exception {
		storeLogin();
		Model.ActionItem ai = new Model.ActionItem();
		// The encoded query value arrives decoded, and the reply lists the name field before the
		// stub's city field.
		Model.ApiFormShowList form = Action.Show(app, 0, 7, null, "&name=%E5%BC%A0", ai, true);
		assertEquals("name=张 city=bj", form.FormItems.get(0).Name + "=" + form.FormItems.get(0).Value + " " + form.FormItems.get(1).Name + "=" + form.FormItems.get(1).Value);
		Model.ApiSelectLists districts = Action.Catalog(app, 0, 7, "5", "bj", null, null, ai, true);
		assertEquals("海淀", districts.FormItems.get(0).Title);
		assertEquals(2, districts.FormItems.size());
		// Submitting with no name is refused with a validation ReturnCode.
		assertEquals("请填写姓名", Action.Result(app, 0, 7, null, null, ai, true).Status.ReturnCode);
		FormFile[] files = { new FormFile("a.txt", "hello".getBytes(), "file", "text/plain") };
		// This overload uploads the FormFile; the stub echoes the fields and the file's size, 5
		// bytes for "hello".
		Model.ActionResult result = Action.Result(app, 0, 7, "9", "&name=%E6%9D%8E", files, ai);
		assertEquals("已提交: name=李 city=bj 文件 a.txt(5字节)", result.Status.ReturnCode);
	}

	@Test
	public void utilityCalls() throws Exception {
		// The logo is 400 wide, and asking for width 100 keeps the 2:1 ratio, giving 100 by 50.
		Bitmap small = Utility.ImageShow(app, "logo.png", 100);
		assertEquals(100, small.getWidth());
		assertEquals(50, small.getHeight());
		assertEquals(400, Utility.ImageShow(app, "logo.png").getWidth());
		assertEquals(40, WebIF.ImageShow(Utility.GetImageShowURL(app, "logo.png", 300, 20)).getWidth());
		Model.NotifyInfo notice = Utility.Notify(app, "1");
		assertEquals("2 维护通知 今晚系统维护", notice.LastID + " " + notice.Title + " " + notice.Content);
		// With mark 2 there is no newer notice, so Status is false.
		assertFalse(Utility.Notify(app, "2").Status.Status);
		Model.UpdateInfo update = Utility.Update(app);
		assertEquals("2.2", update.Version);
		assertEquals("有新版本", update.Status.ReturnCode);
	}

	@Test
	public void storedRepliesServeUntilForcedOrOld() throws Exception {
		storeLogin();
		assertEquals("12", ids(Content.ZIDList(app, 0, 0, false)));
		Content.ZIDAdd(app, 3, 0, 0);
		assertEquals("12", ids(Content.ZIDList(app, 0, 0, false)));
		assertEquals("123", ids(Content.ZIDList(app, 0, 0, true)));
		Content.ZIDDel(app, 3);
		for (java.io.File f : app.getCacheDir().listFiles())
			f.setLastModified(System.currentTimeMillis() - 61000);
		assertEquals("12", ids(Content.ZIDList(app, 0, 0, false)));
	}
}
