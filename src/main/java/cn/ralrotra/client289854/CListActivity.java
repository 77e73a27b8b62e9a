/*
 * Shows the content list for one ActionItem as plain "Title(AddDate)" rows. It fetches page 1 once
 * in onCreate and sets the adapter whatever happens. A failed status or a thrown exception is
 * reported as a long toast.
 */
package cn.ralrotra.client289854;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.ralrotra.client289854.api.Content;
import cn.ralrotra.client289854.api.Model;

import java.util.ArrayList;

public class CListActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));

		// Either a whole ActionItem is handed in, or just its ZID and ActionID.
		Model.ActionItem ai = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		// With no serialized item, a bare one is built from the ZID and ActionID extras, which
		// main and CheckNewService both send as 0; every other field keeps its default.
		if (ai == null) {
			ai = new Model.ActionItem();
			ai.ZID = getIntent().getIntExtra("ZID", 0);
			ai.ActionID = getIntent().getIntExtra("ActionID", 0);
		}
		// Title cannot be null for an item built from the extras, because the no-arg ActionItem
		// starts it as "", so such an item gets the fixed heading.
		setTitle(ai.Title.equals("") ? "追信内容列表" : ai.Title);

		ArrayList<String> titles = new ArrayList<String>();
		try {
			Model.ListInfo li = Content.List(this, ai, 1, 0, false);
			if (li.Status.Status) {
				// A CItem with Title "A" and AddDate "d" becomes the row "A(d)".
				for (Model.CItem item : li.CItems)
					titles.add(item.Title + "(" + item.AddDate + ")");
			}
			else
				Toast.makeText(this, li.Status.ReturnCode, Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		// The adapter is set even after a failure, so the screen then shows an empty list.
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));
	}
}
