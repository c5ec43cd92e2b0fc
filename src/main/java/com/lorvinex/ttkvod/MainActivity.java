/*
 * Hosts the four bottom tabs and keeps one fragment per tab, found again by the tag "tab" plus the
 * radio id, so switching tabs hides and shows fragments rather than recreating them. The chosen
 * tab lives in the application's menu id. showTab writes it. selectMenu reads it when the view is
 * built and on each new intent. Checking a radio button reaches showTab through the group's
 * listener. Once the first tab is shown, initView starts the version check.
 */
package com.lorvinex.ttkvod;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.lorvinex.http.ConfigManage;
import com.lorvinex.http.OnVersionListener;
import com.lorvinex.services.UpdateService;
import com.lorvinex.tools.UpdateJosnUtil;
import com.lorvinex.ttkvod.home.BaseMainFragment;
import com.lorvinex.ttkvod.home.CateFragment;
import com.lorvinex.ttkvod.home.FindFragment;
import com.lorvinex.ttkvod.home.PageHomeFragment;
import com.lorvinex.ttkvod.home.UserFragment;
import com.lorvinex.ttkvod.info.ParseWebView;
import com.lorvinex.view.TextDialog;
import com.qpstv.app.R;

import java.util.Map;

/**
 * 主界面：底部菜单切换首页、频道、发现、我的
 */
public class MainActivity extends BaseActivity {

	/**
	 * selectMenu falls back to home for any id not in this list, and showTab walks it to hide
	 * every other tab's fragment.
	 */
	private static final int[] RADIO_IDS = { R.id.indexRadio, R.id.cateRadio, R.id.findRadio, R.id.userRadio };

	private RadioGroup radioGroup;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initialize() {
		ParseWebView.getInstance(this);
	}

	@Override
	protected void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.mainRadioGroup);
		// This listener is the only path from a user's tap to showTab.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		selectMenu();
		checkVersion();
	}

	/**
	 * Reads the version file (setting version_url); a newer version's description is offered in a
	 * dialog whose confirm downloads the update.
	 */
	private void checkVersion() {
		ConfigManage.getInstance().requestXyVersion(0, new OnVersionListener() {
			@Override
			public void onSuccess(final Map<String, Object> versionMap) {
				// Stays 0 if the package lookup fails, so then any offered version above 0 counts
				// as newer.
				int current = 0;
				try {
					current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				}
				// The dialog needs three things: the activity is not finishing, TYPE is an Integer
				// equal to 1 (a Long or String 1 does not match equals), and VERSION is above the
				// installed code. For example, with installed 12, VERSION 13 shows the dialog and
				// VERSION 12 returns.
				if (isFinishing() || !Integer.valueOf(1).equals(versionMap.get(UpdateJosnUtil.TYPE))
						|| (Integer) versionMap.get(UpdateJosnUtil.VERSION) <= current)
					return;
				new TextDialog.Builder(that).setTitle("发现新版本")
						.setMessage((String) versionMap.get(UpdateJosnUtil.DESC))
						.setNegativeButton("以后再说", null)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(that, UpdateService.class);
								// The SURL entry of the version map becomes the download address
								// that UpdateService receives.
								intent.putExtra(UpdateService.DOWNLOAD_URL, (String) versionMap.get(UpdateJosnUtil.SURL));
								startService(intent);
							}
						}).create().show();
			}
		});
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// The existing activity is reused here, so the tab is read again from the application
		// instead of kept from before.
		selectMenu();
	}

	/**
	 * Checks the tab the application names (set by the screens that return home), else home.
	 */
	private void selectMenu() {
		int menuId = application.getMenuId();
		boolean known = false;
		for (int id : RADIO_IDS) {
			if (id == menuId)
				known = true;
		}
		if (!known)
			menuId = R.id.indexRadio;
		// RadioGroup.check does nothing for the id that is already checked, so the listener would
		// not fire; showTab is called directly so the tab's fragment is still shown and
		// initialised.
		if (radioGroup.getCheckedRadioButtonId() == menuId)
			showTab(menuId);
		else
			radioGroup.check(menuId);
	}

	/**
	 * Any id other than the three named ones maps to the home fragment.
	 */
	private BaseMainFragment newFragment(int radioId) {
		if (radioId == R.id.cateRadio)
			return new CateFragment();
		if (radioId == R.id.findRadio)
			return new FindFragment();
		if (radioId == R.id.userRadio)
			return new UserFragment();
		return new PageHomeFragment();
	}

	/**
	 * Shows the tab's fragment (added on first use) and hides the others.
	 */
	private void showTab(int radioId) {
		// Saved before the transaction so a later selectMenu restores this tab.
		application.setMenuId(radioId);
		FragmentManager fm = getSupportFragmentManager();
		String tag = "tab" + radioId;
		// The fragment manager keeps tagged fragments, also across recreation, so a tab found here
		// is reused and never added twice.
		BaseMainFragment target = (BaseMainFragment) fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		if (target == null) {
			target = newFragment(radioId);
			ft.add(R.id.mainContent, target, tag);
		}
		for (int id : RADIO_IDS) {
			BaseMainFragment f = (BaseMainFragment) fm.findFragmentByTag("tab" + id);
			if (f != null && f != target) {
				ft.hide(f);
				// Hiding the menu keeps a hidden tab's options items out of the action bar.
				f.setMenuVisibility(false);
			}
		}
		ft.show(target);
		// Commits at once so the target is attached before init runs below, and does not throw if
		// the state was already saved.
		ft.commitNowAllowingStateLoss();
		target.setMenuVisibility(true);
		// Runs on every showing of the tab, not only when its fragment is created.
		target.init();
	}
}
