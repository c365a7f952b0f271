/*
 * Keeps a lazily created shared instance that maps song ids to Song objects and parses
 * pipe-separated song records. Songs enter the map through cacheSongs or storeSong and are looked
 * up by id or by download key. Every access to the map happens inside synchronized (lock). The
 * instance also holds weak references to a CacheListener and a SongPayListener, which do not keep
 * those listeners alive.
 */
package app.chorus.download;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.database.SongPayedDatabaseHelper;
import app.payment.PaySettings;
import app.payment.SongPayListener;
import model.Song;

/**
 * 信息缓存
 */
public class InfoCache
{
	/**
	 * Created by the first getInstance call and shared until clearInstance.
	 */
	private static InfoCache instance = null;
	private SongPayedDatabaseHelper listener = null;
	private WeakReference<CacheListener> listenerRef = null;
	private WeakReference<SongPayListener> dataListenerRef = null;
	/**
	 * Zero-length array used only as the monitor for the synchronized blocks around songs.
	 */
	private final byte[] lock = new byte[0];
	// Songs of the lists loaded last, by song id.
	private final HashMap<String, Song> songs = new HashMap<>();

	public static InfoCache getInstance()
	{
		if (instance == null)
		{
			instance = new InfoCache();
		}

		return instance;
	}

	public static void clearInstance()
	{
		if (instance != null)
		{
			// Songs cached in the old instance are not carried over; the next getInstance builds a
			// fresh instance with an empty map.
			instance = null;
		}
	}

	public String joinFields(String[] fields)
	{
		return null;
	}

	// 解析以 "|" 分隔的记录，24 列或 30 列
	public Song parseRecord(String record)
	{
		// The -1 limit keeps trailing empty fields, so "a|b||" yields four fields instead of two,
		// and empty last columns still count toward the length check.
		String[] fields = record.split("\\|", -1);
		// Exactly 24 fields selects the short layout and 30 or more the long one; any other count,
		// such as 27, returns null.
		if (fields != null && (fields.length == 24 || fields.length >= 30))
		{
			Song record2 = new Song();
			int offset = 0;
			if (fields.length == 24)
			{
				record2.setColumn0(fields[offset++]);
				record2.setColumn1(fields[offset++]);
				record2.setColumn2(fields[offset++]);
				record2.setColumn3(fields[offset++]);
				record2.setColumn4(fields[offset++]);
				// Columns 5, 6, 8, 10, 12, 19 and 22 go through Integer.parseInt, so an empty or
				// non-numeric value there throws NumberFormatException out of this method.
				record2.setColumn5(Integer.parseInt(fields[offset++]));
				record2.setColumn6(Integer.parseInt(fields[offset++]));
				record2.setColumn7(fields[offset++]);
				record2.setColumn8(Integer.parseInt(fields[offset++]));
				record2.setColumn9(fields[offset++]);
				record2.setColumn10(Integer.parseInt(fields[offset++]));
				record2.setColumn11(fields[offset++]);
				record2.setColumn12(Integer.parseInt(fields[offset++]));
				record2.setColumn13(fields[offset++]);
				record2.setColumn14(fields[offset++]);
				record2.setColumn15(fields[offset++]);
				record2.setColumn16(fields[offset++]);
				record2.setColumn17(fields[offset++]);
				record2.setColumn18(fields[offset++]);
				record2.setColumn19(Integer.parseInt(fields[offset++]));
				record2.setColumn20(fields[offset++]);
				record2.setColumn21(fields[offset++]);
				record2.setColumn22(Integer.parseInt(fields[offset++]));
				record2.setColumn23(fields[offset++]);
			}
			else
			{
				// The long layout sets the same first 24 columns as the short one, then columns 24
				// to 29, with column 26 also parsed as an int. Fields past index 29, such as the
				// 31st of a 31-field record, are ignored.
				record2.setColumn0(fields[offset++]);
				record2.setColumn1(fields[offset++]);
				record2.setColumn2(fields[offset++]);
				record2.setColumn3(fields[offset++]);
				record2.setColumn4(fields[offset++]);
				record2.setColumn5(Integer.parseInt(fields[offset++]));
				record2.setColumn6(Integer.parseInt(fields[offset++]));
				record2.setColumn7(fields[offset++]);
				record2.setColumn8(Integer.parseInt(fields[offset++]));
				record2.setColumn9(fields[offset++]);
				record2.setColumn10(Integer.parseInt(fields[offset++]));
				record2.setColumn11(fields[offset++]);
				record2.setColumn12(Integer.parseInt(fields[offset++]));
				record2.setColumn13(fields[offset++]);
				record2.setColumn14(fields[offset++]);
				record2.setColumn15(fields[offset++]);
				record2.setColumn16(fields[offset++]);
				record2.setColumn17(fields[offset++]);
				record2.setColumn18(fields[offset++]);
				record2.setColumn19(Integer.parseInt(fields[offset++]));
				record2.setColumn20(fields[offset++]);
				record2.setColumn21(fields[offset++]);
				record2.setColumn22(Integer.parseInt(fields[offset++]));
				record2.setColumn23(fields[offset++]);
				record2.setColumn24(fields[offset++]);
				record2.setColumn25(fields[offset++]);
				record2.setColumn26(Integer.parseInt(fields[offset++]));
				record2.setColumn27(fields[offset++]);
				record2.setColumn28(fields[offset++]);
				record2.setColumn29(fields[offset++]);
			}
			return record2;
		}
		return null;
	}

	public void writeBytesAt(byte[] data, int offset)
	{

	}

	public byte[] readBytes(int offset)
	{
		return null;
	}

	public void writeBytes(byte[] data, int offset)
	{

	}

	public void setDataListener(SongPayListener listener)
	{
		// Stored weakly: if the caller keeps no other reference, the listener can be
		// garbage-collected and the reference then yields null.
		this.dataListenerRef = new WeakReference<>(listener);
	}

	public void setListener(CacheListener listener)
	{
		this.listenerRef = new WeakReference<>(listener);
	}

	public boolean isLoaded(int pageIndex)
	{
		return false;
	}

	public boolean isCached(Song songInfo)
	{
		return false;
	}

	public void saveList(List songList)
	{

	}

	public void saveItems(ArrayList<PaySettings> settingsList)
	{

	}

	public void cacheSongs(ArrayList<Song> songList)
	{
		// A null list is ignored; null songs inside it are skipped by storeSong.
		if (songList == null)
		{
			return;
		}
		for (Song song : songList)
		{
			storeSong(song);
		}
	}

	public void storeSong(Song song)
	{
		// Songs without an id are not stored, because the id is the map key.
		if (song == null || song.getSongId() == null)
		{
			return;
		}
		synchronized (lock)
		{
			// A song whose id is already present replaces the earlier entry.
			songs.put(song.getSongId(), song);
		}
	}

	/** The song stored under this id, or null. */
	public Song getSong(String songId)
	{
		synchronized (lock)
		{
			return songs.get(songId);
		}
	}

	/** The stored song with this download key, or null. */
	public Song findByDownloadKey(String downloadKey)
	{
		synchronized (lock)
		{
			// Linear scan over every stored song; HashMap order is unspecified, so if two songs
			// share a download key, either one may be returned.
			for (Song song : songs.values())
			{
				// A null downloadKey never matches, so the loop runs to the end and the method
				// returns null.
				if (downloadKey != null && downloadKey.equals(song.getDownloadKey()))
				{
					return song;
				}
			}
		}
		return null;
	}

	public interface CacheListener
	{

	}
}
