/*
 * Background job-queue job that loads EPG data for a list of channels over the start to stop
 * window in the given language. It runs only when a network is available. With a group name, jobs
 * sharing that group run one at a time. Unless forceReload is set, channels that already have a
 * programme airing now are skipped. Failed runs are retried with exponential backoff.
 */
package tv.galritec.iptv.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Date;

import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.model.ZChannel;

public class AwsEpgLoaderJob extends Job {
	/**
	 * Priority values for Params; the queue runs higher values first.
	 */
	public static class Priority {
		public static int HIGH = 1000;
		public static int MID = 500;
		public static int LOW = 0;
	}

	ArrayList<ZChannel> channels;
	String lang;
	long start,stop;
	boolean forceReload;
	public AwsEpgLoaderJob(ArrayList<ZChannel> channels,String groupName,int priority,long start,long stop,String lang,boolean forceReload) {
		super(new Params(priority).requireNetwork().groupBy(groupName));
		this.channels = channels;
		this.lang = lang;
		this.start = start;
		this.stop = stop;
		this.forceReload = forceReload;
	}
	public AwsEpgLoaderJob(ArrayList<ZChannel> channels,int priority,long start,long stop,String lang,boolean forceReload) {
		super(new Params(priority).requireNetwork());
		this.channels = channels;
		this.lang = lang;
		this.start = start;
		this.stop = stop;
		this.forceReload = forceReload;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		// Without forceReload, only channels lacking a current programme are loaded.
		if(!forceReload) {
			ArrayList<ZChannel> notFoundEpgChannels = new ArrayList<>();
			for (int i = 0; i < channels.size(); i++) {
				ZChannel item = channels.get(i);
				// Channels with a null ZCHANNELID are dropped from the load entirely, neither
				// queued nor removed from the checking cache.
				if(item.ZCHANNELID != null) {
					if (EpgManager.findNow(getApplicationContext(), item.ZCHANNELID, new Date().getTime()) == null)
						notFoundEpgChannels.add(item);
					else
						EpgManager.removeCheckingChannelCache(item.ZNAME);
				}
			}
			// The field itself is narrowed, so a retry rechecks only the channels still missing
			// data.
			channels = notFoundEpgChannels;
		}
		EpgManager.loadChannelEpg(getApplicationContext(), channels, lang,start, stop);
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// The delay starts at 1000 ms and doubles with each run.
		return RetryConstraint.createExponentialBackoff(runCount,1000);
	}

}
