/*
 * Runs a one-shot Play licensing check and reports through MyManagerResponseEx. The static count,
 * shared by all instances, records allowed results: after one check is allowed, later start calls
 * skip licensing and report success at once. A denial opens AlertActivity without calling the
 * response; if that launch throws, count is reset to 0.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.content.Intent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import tv.galritec.iptv.AlertActivity;
import tv.galritec.iptv.R;

public class MyManagerEx {

	long lCheck = 0;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	/**
	 * Incremented on each allow; any value above 0 makes start skip the check.
	 */
	static int count = 0;
	MyManagerResponseEx resp = null;
	Activity activity;
	

	public interface MyManagerResponseEx {
		public void success();
		
		public void error(int errorCode);
	}
	
	

	public MyManagerEx(Activity activity, MyManagerResponseEx resp) {
		this.resp = resp;
		this.activity = activity;
		
	}
	
	public void start(){
		if(count == 0){
			LicenseChecker mChecker = new LicenseChecker(
					activity.getApplicationContext(), new ServerManagedPolicy(
							activity.getApplicationContext(),
							new AESObfuscator(SALT, activity
									.getPackageName(), Utility
											.getDeviceId(activity))),
					activity.getResources().getString(
							R.string.purchase_billing_key));
			// The callback is a static nested class, so it receives the Activity and response
			// directly rather than through this instance.
			mChecker.checkAccess(new MyLicenseCheckerCallback(activity, this.resp));
	
		}
		else if(this.resp != null){
			this.resp.success();
		}
	}
	
	private static class MyLicenseCheckerCallback implements
	LicenseCheckerCallback {
		
		MyManagerResponseEx resp;
		Activity activity;
		public MyLicenseCheckerCallback(Activity activity, MyManagerResponseEx resp) {
		this.resp = resp;
		this.activity = activity;
		}
		@Override
		public void allow(int reason) {
			
			try{
				count++;
				if(this.resp != null)
					resp.success();
			}catch(Exception ex){}
		}
		@Override
		public void applicationError(int errorCode) {
			if(this.resp != null)
				resp.error(errorCode);
		}
		@Override
		public void dontAllow(int reason) {
			
			try{
				Intent i = new Intent(activity,
						AlertActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}catch(Exception ex){
				count = 0;
			}
		}


		}

}
