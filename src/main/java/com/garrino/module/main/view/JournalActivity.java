/*
 * Hosts a JournalFragment that the layout declares at R.id.fragment and can open it on a chosen
 * tab. It also passes activity results on to every fragment it holds. The optional tab id arrives
 * as an intent extra and is read before the layout is set.
 */
package com.garrino.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrino.app.base.view.BaseActivity;
import com.garrino.xiaosi.R;

import java.util.List;

public class JournalActivity extends BaseActivity {

	private int mTabId = 0;
	private static final String EXTRA_TAB_ID = "extra_tab_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_journal);
	}

	private void getIntentData() {
		try {
			// If the extra is missing, the value defaults to 0, which means no tab switch.
			mTabId = getIntent().getIntExtra(EXTRA_TAB_ID, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		// Tab id 0 leaves the fragment on its default tab, so start(context, 0) behaves the same
		// as start(context).
		if (mTabId != 0) {
			JournalFragment fragment = (JournalFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
			fragment.switchToTab(mTabId);
		}
	}

	@Override
	protected void initData() {

	}

	public static void start(Context context) {
		Intent intent = new Intent(context, JournalActivity.class);
		context.startActivity(intent);
	}

	public static void start(Context context, int tabId) {
		Intent intent = new Intent(context, JournalActivity.class);
		intent.putExtra(EXTRA_TAB_ID, tabId);
		context.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getFragments() can contain null entries, so the loop skips them. This forwards each
		// result to the fragments so they receive results for activities they started.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (null != fragment) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
