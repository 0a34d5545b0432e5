/*
 * Job-queue job that deletes EPG entries older than one day. It then stores the run time under
 * EPG_CLEANER_TIME in shared preferences. Failures are retried with exponential backoff.
 */
package tv.galritec.iptv.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;

public class EpgCleanerJob extends Job {
	public static class Priority {
		public static int HIGH = 1000;
		public static int MID = 500;
		public static int LOW = 0;
	}

	
	public EpgCleanerJob(int priority) {
		// singleInstanceBy keeps only one queued instance, so repeated scheduling does not stack
		// cleanups.
		super(new Params(priority).singleInstanceBy("EpgCleanerJob").groupBy("EpgCleanerJob"));
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() {
		// The cutoff is now minus 86,400,000 ms; only entries before it are deleted.
		EpgManager.deleteAllBefore(getApplicationContext(),new Date().getTime() - TimeUnit.DAYS.toMillis(1L));
		// The timestamp is saved only after the delete returns without throwing.
		SharedPreferencesManager.save("EPG_CLEANER_TIME",new Date().getTime());
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return RetryConstraint.createExponentialBackoff(runCount,1000);
	}

}
