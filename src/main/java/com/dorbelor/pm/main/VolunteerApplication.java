/*
 * Application subclass that fills in the ClassPathManager singleton after the base initialization.
 * It registers this app's main, login, QR-result, activity-detail and personal-home-page screens,
 * the edit-code fragment, the JuJuService and the notification helper. Shared code then resolves
 * these classes through the singleton instead of naming them.
 */
package com.dorbelor.pm.main;

import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.activity.LoginActivity;

public class VolunteerApplication extends BaseApplication {

	@Override
	public void initClassPathManager() {
		// super runs first, so the registrations below replace any values it stores for the same
		// slots.
		super.initClassPathManager();
		ClassPathManager.getInstance().setQRCodeResultActivity(
				VolunteerQRCodeResultActivity.class);
		ClassPathManager.getInstance().setMainActivity(VolunteerMainActivity.class);
		ClassPathManager.getInstance().setLoginActivity(LoginActivity.class);
		ClassPathManager.getInstance().setEditUserCodeFragment(VolunteerEditUserCodeFragment.class);
		ClassPathManager.getInstance().setImecService(JuJuService.class);
		ClassPathManager.getInstance().setNotificationMsgUtil(VolunteerNotificationMsgUtil.class);
        ClassPathManager.getInstance().setBaseActDetailActivity(ActDetailActivity.class);
		ClassPathManager.getInstance().setPersonalHomePageActivity(ActTrackActivity.class);
	}

}
