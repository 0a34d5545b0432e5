/*
 * Keeps the local EPG programme table in SQLite filled and queryable, and tracks which channels
 * have been matched to EPG data. Callers read programmes through the find methods, each of which
 * opens and closes its own database connection. Loading runs in two ways: the start*Job methods
 * queue background loader jobs in batches, while loadChannelEpg fetches events from the EPG API
 * directly and writes them one channel result per transaction. Two static caches, guarded by the
 * class lock, are shared between these paths: one maps a channel name or alias to the EPG channel
 * id it matched, the other records channels queued for loading until their result arrives.
 */
package tv.galritec.iptv.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.jobs.AwsEpgLoaderJob;
import tv.galritec.iptv.jobs.EpgCleanerJob;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZEpg;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.restService.EpgApiService;
import tv.galritec.iptv.services.AwsEpgLoader;

public class EpgManager {

	/**
	 * Lower-cased channel name or alias to the lower-cased EPG channel id it was matched to;
	 * filled by loadChannelEpg only when a channel's result has events.
	 */
	static HashMap<String, String> loadedChannelCache = new HashMap<String, String>();
	/**
	 * Lower-cased channel name to the time in milliseconds at which it was queued for loading;
	 * entries are removed when loadChannelEpg handles the matching alias.
	 */
	static HashMap<String, Long> checkingChannelCache = new HashMap<String, Long>();

	/**
	 * 
	 * @param aChannelId
	 * @return the EPG channelId
	 */
	public static synchronized String getLoadedChannelFromCache(String aChannelId) {
		String nEpgChannelId = null;
		// Keys are stored lower-cased, so the lookup lower-cases too; a null id throws
		// NullPointerException here.
		aChannelId = aChannelId.toLowerCase();
		if (loadedChannelCache.containsKey(aChannelId))
			nEpgChannelId = loadedChannelCache.get(aChannelId);
		return nEpgChannelId;
	}

	public static synchronized void clearLoadedChannelCache() {
		loadedChannelCache.clear();
	}

	static synchronized void putLoadedChannelInCache(String aChannelId, String aEpgChannelId) {
		loadedChannelCache.put(aChannelId.toLowerCase(),aEpgChannelId.toLowerCase());
	}

	static synchronized void putCheckingChannelCache(String aChannelId) {
		checkingChannelCache.put(aChannelId.toLowerCase(),new Date().getTime());
	}
	
	public static synchronized void removeCheckingChannelCache(String aChannelId) {
		checkingChannelCache.remove(aChannelId.toLowerCase());
	}

	public static synchronized void clearCheckingChannelCache() {
		checkingChannelCache.clear();
	}	
	
	public static synchronized boolean isCheckingChannel(String aChannelId) {
		boolean nRet = false;
		// A null id is reported as not being checked instead of failing.
		if (aChannelId != null)
			nRet = checkingChannelCache.containsKey(aChannelId.toLowerCase());
		return nRet;
	}
	
	public static void delete(Context aContext, SQLiteDatabase aDatabase) {
		aDatabase.delete("ZEPG", null, null);
	}

	public static void deleteFrom(SQLiteDatabase aDatabase, String aChannelId, long aStart) {
		// Replaces a channel's programmes from aStart onward, leaving earlier ones in place; add()
		// calls this before inserting fresh events.
		aDatabase.delete("ZEPG", "ZCHANNELID=? AND ZSTART>=?", new String[] {aChannelId, String.valueOf(aStart)});
	}

	public static void deleteAllBefore(Context aContext, long aStart) {
		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getWritableDatabase();
			// Inclusive bound: a programme starting exactly at aStart is removed too.
			nSD.delete("ZEPG", "ZSTART<=?", new String[] { String.valueOf(aStart) });
		} finally {
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}
	}	
	
	public static List<ZEpg> find(Context aContext, String aChannelId, long aTime, long aHours) {

		List<ZEpg> nEpgs;
		
		// The window spans aHours either side of aTime; with aHours = 2 it is aTime minus
		// 7,200,000 ms to aTime plus 7,200,000 ms.
		long nStartTime = aTime - (aHours * 60 * 60 * 1000);
		long nEndTime = aTime + (aHours * 60 * 60 * 1000);
		
		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getReadableDatabase();
			nEpgs = ZEpg.find(nSD, aChannelId, String.valueOf(nStartTime), String.valueOf(nEndTime));
		} finally {
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}

		return nEpgs;
	}
	
	public static ZEpg findNow(Context aContext, String aChannelId, long aTime) {

		ZEpg nEpg;
		
		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getReadableDatabase();
			nEpg = ZEpg.find(nSD, aChannelId, String.valueOf(aTime));
		} finally {
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}

		return nEpg;
	}

	public static ZEpg findPrevious(Context aContext, ZEpg aEpg) {

		ZEpg nEpg;

		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getReadableDatabase();
			nEpg = aEpg.findPrevious(nSD);
		} finally {
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}

		return nEpg;
	}
	
	public static ZEpg findNext(Context aContext, ZEpg aEpg) {

		ZEpg nEpg;

		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getReadableDatabase();
			nEpg = aEpg.findNext(nSD);
		} finally {
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}

		return nEpg;
	}
	
	public interface OnAddProgress {
		void progress(int aAdded);
	}

	public static void addAll(Context aContext, List<ZEpg> aEpgs, OnAddProgress aOnAddProgress) {

		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getWritableDatabase();
			// The clear and every insert share one transaction, so if any insert throws,
			// endTransaction rolls back and the previous table contents remain.
			nSD.beginTransaction();

			delete(aContext, nSD);

			for( ZEpg nE : aEpgs ) {
				nE.add(nSD);
				if (aOnAddProgress != null)
					aOnAddProgress.progress(1);
			}

			nSD.setTransactionSuccessful();
		} finally {
			if (nSD != null)
				nSD.endTransaction();
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}
	}
	
	public static void startEpgCleaner(Context aContext, boolean aForce) {
		// With no stored time the default 0 makes the cleaner run on the first call.
		long nDate = SharedPreferencesManager.instance().getLong("EPG_CLEANER_TIME", 0);
		// Runs when forced or when at least 86,400,000 ms (24 hours) have passed since the stored
		// time; this method does not update that time itself.
		if (aForce || ((nDate + 24 * 60 * 60 * 1000) <= (new Date().getTime()))) {
			TheJobManager.instance().addJobInBackground(new EpgCleanerJob(EpgCleanerJob.Priority.LOW));
		}
	}
	
	private static void startEpgLoaderJob(Context aContext, ZPlayList aPlaylist, List<ZChannel> aChannels, int aMaxChannels, boolean aForceRealod, int aPriority, String aIso, long aStart, long aStop) {

		final Context vContext = aContext;
		final ZPlayList vPlaylist = aPlaylist;
		final List<ZChannel> vChannels = aChannels;
		final int vMaxChannels = aMaxChannels;
		final boolean vForceRealod = aForceRealod;
		final int vPriority = aPriority;
		final long vStart = aStart;
		final long vStop = aStop;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// When a playlist is given, its stored channels replace aChannels; the lookup
					// runs on the new thread.
					List<ZChannel> nChannels = vChannels;
					if( vPlaylist != null )
						nChannels = PlaylistManager.getChannels(vContext, vPlaylist.Z_PK);

					if ((nChannels != null) && (nChannels.size() != 0)) {
						int nMaxChannels = vMaxChannels;
						// Every batch from one call shares a tag built from the first channel's
						// playlist.
						String nTag = "AwsEpgLoaderJob_" + nChannels.get(0).ZPLAYLIST;
						ArrayList<ZChannel> nBatch = new ArrayList<ZChannel>();
						int nAdded = 0;
						for (ZChannel nC : nChannels) {

							// Only live channels count; movies, possible movies and bouquets are
							// skipped and do not reduce the cap.
							if (!nC.canBeMovie() && !nC.isMovie() && !nC.isBouquet()) {
								// The cap stops the loop when it reaches exactly zero, so a
								// starting value of zero or less places no limit.
								nMaxChannels--;

										nAdded++;
										nBatch.add(nC);
										// Marks the channel as pending so isCheckingChannel
										// reports it until loadChannelEpg removes it.
										putCheckingChannelCache(nC.ZNAME);

										// Channels are sent to the loader job in batches of 15
										if (nAdded >= 15) {
											try {
												TheJobManager.instance().addJobInBackground(new AwsEpgLoaderJob(nBatch, nTag, vPriority, vStart, vStop, Locale.getDefault().getLanguage(), vForceRealod));
											} finally {
												// A fresh list is started rather than cleared,
												// because the queued job keeps the old list.
												nBatch = new ArrayList<ZChannel>();
												nAdded = 0;
											}
										}

								if (nMaxChannels == 0)
									break;

							}
						}

						// Queues the final partial batch, e.g. 40 channels give batches of 15, 15
						// and 10.
						if (nAdded > 0){
							TheJobManager.instance().addJobInBackground(new AwsEpgLoaderJob(nBatch, nTag, vPriority, vStart, vStop, Locale.getDefault().getLanguage(), vForceRealod));
						}
					}

				} catch (Exception e)
				{
				}
			}
		}).start();
	}

	public static void startReloadAllEpgJob(Context aContext, int aHours, int aPriority, int aMaxChannels, boolean aForceRealod) {

		// Users without EPG entitlement get no loading at all.
		if (! MyBillingInfo.instance(aContext).hasEpg(aContext))
			return;
		
		List<ZPlayList> nPlaylists = PlaylistManager.loadAll(aContext);
		for( ZPlayList nP : nPlaylists ) {
			// Each playlist gets its own thread, loading from one hour ago to aHours ahead.
			startEpgLoaderJob(aContext, nP, null, aMaxChannels, aForceRealod, aPriority, Locale.getDefault().getLanguage(), new Date().getTime() - (60 * 60 * 1000), new Date().getTime() + (aHours * 60 * 60 * 1000));
		}

		// Forced, so the cleaner runs after every reload whatever its last run time.
		startEpgCleaner(aContext,true);
		
	}

	public static void startDailyEpgLoaderJob(Context aContext, ZPlayList aPlaylist, int aHours, int aPriority, int aMaxChannels, boolean aForceRealod) {
		if (! MyBillingInfo.instance(aContext).hasEpg(aContext))
			return;
		
		startEpgLoaderJob(aContext, aPlaylist, null, aMaxChannels, aForceRealod, aPriority, Locale.getDefault().getLanguage(), new Date().getTime() - (60 * 60 * 1000), new Date().getTime() + (aHours * 60 * 60 * 1000));

	}

	public static void startNowEpgLoaderJob(Context aContext, ZPlayList aPlaylist, int aPriority, int aMaxChannels, boolean aForceRealod) {
		if (! MyBillingInfo.instance(aContext).hasEpg(aContext))
			return;

		// Loads only from now to one hour ahead.
		startEpgLoaderJob(aContext, aPlaylist, null, aMaxChannels, aForceRealod, aPriority, Locale.getDefault().getLanguage(), new Date().getTime(), new Date().getTime() + (60 * 60 * 1000));
	}
	
	public static HashMap<ZChannel, List<ZEpg>> findAndLoadEpgs(Context aContext, List<ZChannel> aChannel, long aTime, int aDays) throws Exception {

		final DateTime nStart = new DateTime(aTime);
		// nStop is midnight at the start of the day after the last requested day, in the default
		// time zone.
		final DateTime nStop = nStart.plusDays(aDays + 1).withTimeAtStartOfDay();
		// In whole hours, rounded up, so that the window find() spans reaches nStop.
		final Period nPeriod = new Period(nStart, nStop.plusMillis(60 * 60 * 1000 - 1), PeriodType.hours());
		
		ArrayList<ZChannel> nNeedReload = new ArrayList<ZChannel>();
		HashMap<ZChannel, List<ZEpg>> nRet = new HashMap<ZChannel, List<ZEpg>>();

		for( ZChannel nC : aChannel ) {
			// Example: aTime 10:30 with aDays 0 gives nStop at the next midnight, 13h30 away;
			// adding just under an hour gives 14h29m59.999, which truncates to 14 hours, so find
			// covers 20:30 the day before to 00:30 after nStop.
			List<ZEpg> nEpgs = find(aContext, String.valueOf(nC.ZCHANNELID), nStart.getMillis(), nPeriod.getHours());
			boolean nNeedReloadIt = false;
			// A channel is refetched when it has no programmes or the last one returned ends
			// before nStop.
			if ((nEpgs.size() == 0) || (nEpgs.get(nEpgs.size() - 1).ZSTOP < nStop.getMillis()))
				nNeedReloadIt = true;
			if (nNeedReloadIt)
				nNeedReload.add(nC);
			else
				nRet.put(nC, nEpgs);
		}

		if( nNeedReload.size() > 0 ) {
			// All stale channels are fetched in one synchronous call, then re-read from the
			// database so the result reflects what was stored.
			loadChannelEpg(aContext, nNeedReload, Locale.getDefault().getLanguage(), nStart.getMillis(), nStop.getMillis());
			for( ZChannel nC : nNeedReload ) {
				nRet.put(nC, find(aContext, String.valueOf(nC.ZCHANNELID), nStart.getMillis(), nPeriod.getHours()));
			}
		}

		return nRet;
		
	}

	public interface GetChannelEpgListener {
		void success();
		void error(Exception e);
	}

	public interface AsyncFindAndLoadEpgsResponse {
		void error(Exception e);
		void success(HashMap<ZChannel, List<ZEpg>> aEpgs);
	}
	
	/**
	 * The listener is called on the new thread, not the caller's, and must not be null.
	 */
	public static void asyncLoadChannelEpg(Context aContext, ArrayList<ZChannel> aChannels, String aIso, long aStart, long aStop, AwsEpgLoader.GetChannelEpgListener aListener) {

		final Context vContext = aContext;
		final ArrayList<ZChannel> vChannels = aChannels;
		final String vIso = aIso;
		final long vStart = aStart;
		final long vStop = aStop;
		final AwsEpgLoader.GetChannelEpgListener vListener = aListener;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try { 
					loadChannelEpg(vContext, vChannels, vIso, vStart, vStop);
					vListener.success();
				} catch( Exception e )
				{
					vListener.error(e);
				}
			}
		}).start();
	}	
	
	public static void loadChannelEpg(Context aContext, ArrayList<ZChannel> aChannels, String aIso, long aStart, long aStop) throws Exception {

		List<EpgApiService.GetEpgEvent2Param> nEpgs = EpgApiService.instance(aContext).getEpgEvent2(aChannels, aIso, aStart, aStop);
		HashMap<String, ZChannel> nImportedChannelId = new HashMap<String, ZChannel>();

		// Channels are indexed by lower-cased name, falling back to channel id when the name is
		// empty, so API results can be matched by alias.
		for (ZChannel nChannel : aChannels) {
			if ((nChannel.ZNAME != null) && (nChannel.ZNAME.length() > 0))
				nImportedChannelId.put(nChannel.ZNAME.toLowerCase(), nChannel);
			else
				nImportedChannelId.put(nChannel.ZCHANNELID.toLowerCase(), nChannel);
		}

		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getWritableDatabase();

			for (EpgApiService.GetEpgEvent2Param nEpg : nEpgs) {

				// Each API result gets its own transaction, so results committed before a failure
				// stay stored.
				nSD.beginTransaction();

				if ((nEpg.channelId != null) && (nEpg.channelId.length() > 0)) {

					ZChannel nChannel = null;
					if ((nEpg.alias != null) && (nEpg.alias.length() > 0)) {

						// The alias is tried first; the channel id is the fallback when the alias
						// is empty or unmatched.
						nChannel = nImportedChannelId.get(nEpg.alias.toLowerCase());
					}

					if (nChannel == null) {
						nChannel = nImportedChannelId.get(nEpg.channelId.toLowerCase());
					}

					if ((nChannel != null) && (nEpg.zepgs.size() > 0)) {
						String nToInsert;
						if ((nEpg.alias != null) && (nEpg.alias.length() > 0))
							nToInsert = nEpg.alias;
						else
							nToInsert = nEpg.channelId;
						putLoadedChannelInCache(nToInsert, nEpg.channelId);
					}

					// The stored channel id is rewritten when it is empty or differs, ignoring
					// case, from the one the API returned.
					if ((nChannel != null) && (
								(nChannel.ZCHANNELID == null) ||
								(nChannel.ZCHANNELID.length() == 0) ||
								(! nChannel.ZCHANNELID.toLowerCase().equals(nEpg.channelId.toLowerCase()))
							)
					) {
						nChannel.updateChannelId(nSD, nEpg.channelId.toLowerCase());
					}

				}

				// Remove from checking cache even when the epg is empty
				removeCheckingChannelCache(nEpg.alias);

				// Events are written even when no local channel matched the result.
				add(nSD, aStart, nEpg.zepgs);

				nSD.setTransactionSuccessful();
				nSD.endTransaction();

			}
		} finally {
			// Closes a transaction left open by an exception, which rolls back only the result
			// being written.
			if ((nSD != null) && (nSD.inTransaction()))
				nSD.endTransaction();
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}

	}


	/**
	 * Replaces the first event's channel from that event's start onward, then inserts every event;
	 * an empty list changes nothing.
	 */
	public static void add(SQLiteDatabase aDatabase, long aStart, List<ZEpg> aEpgs) {
		if (aEpgs.size() > 0)
			deleteFrom(aDatabase, aEpgs.get(0).ZCHANNELID, aEpgs.get(0).ZSTART);

		for( ZEpg nE : aEpgs )
			nE.add(aDatabase);

	}

	public static void add(Context aContext, long aStart, List<ZEpg> aEpgs) {
		SQLiteDatabase nSD = null;
		DBInstance nD = null;
		try {
			nD = new DBInstance(aContext);
			nSD = nD.getWritableDatabase();
			add(nSD, aStart, aEpgs);
		} finally {
			// This method begins no transaction itself; the check only closes one left open on
			// this connection.
			if ((nSD != null) && (nSD.inTransaction()))
				nSD.endTransaction();
			if (nSD != null)
				nSD.close();
			if (nD != null)
				nD.close();
		}
	}

}
