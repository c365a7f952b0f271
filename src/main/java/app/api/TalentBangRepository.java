/*
 * Fetches, caches and parses talent-square, ranking, friend-search and related listings from the
 * app's HTTP API, turning compact JSON or XML bodies into model objects. Public getters mostly try
 * a DataCache file first (page 1 only, valid for ten minutes), then fall back to a network fetch
 * that rewrites the cache, and some lists fall back again to a bundled asset that may be
 * KCryptor-encrypted. Private fetch methods build the request URL or POST body and return the raw
 * string, and matching parse methods map short server keys onto setters. Every request goes
 * through one lazily created HttpClientUtil and checks one volatile cancelled flag; cancel() sets
 * the flag and aborts the client, after which the loaders throw DataException or return null.
 */
package app.api;

import app.account.RecordState;
import model.ServerInfo;

import exception.DataException;
import exception.NetworkException;

import app.figure.SpaceFigureBuilder;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import app.parser.BangXmlHandler;
import app.parser.RecordXmlHandler;
import app.parser.TalentXmlHandler;

import app.rank.AdInfo;
import model.PetRankItem;

import app.chorus.download.UserSession;

import song.RandomSong;

import area.ProvinceData;
import app.square.BangInfo;
import model.BangItem;
import bean.ChannelItem;
import model.ChatFriendItem;
import app.square.MainBangInfo;
import app.square.MasterGroup;
import model.RankItem;
import app.square.ShowInfo;
import app.square.ShowItem;
import app.square.Song;
import app.square.SongInfo;
import model.TalentItem;
import app.square.ThemeInfo;
import app.square.ThemeTopItem;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.SecureFileUtils;
import app.util.Logger;
import app.util.Prefs;

import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no cached model objects itself: every result is rebuilt from a cache file, an asset or a
 * fresh response on each call, and the only instance state is the cancel flag and the shared HTTP
 * client.
 */
public class TalentBangRepository
{
	/**
	 * Sticky once set: cancel() sets it, nothing here clears it, so a cancelled repository keeps
	 * refusing results and a fresh instance is needed for new requests. It is volatile so a cancel
	 * from another thread is seen by a loader between its fetch and its parse.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Created on first use by whichever request method runs first and then reused by all of them.
	 * It is volatile so cancel() on another thread reads the client a worker thread has just
	 * created and can abort the request in flight.
	 */
	private volatile HttpClientUtil httpClient = null;
	
	
	/**
	 * Downloads the square's main summary, stores the raw body under path, and returns it parsed
	 * with its next update time set. Any failure, including an empty body or a parse error, is
	 * logged and yields null, so callers cannot tell a network error from bad data.
	 */
	private MainBangInfo downloadMainBangInfo(String path)
	{
		MainBangInfo mbInfo = null;
		
		try
		{
			if(this.httpClient == null)
			{
				this.httpClient = new HttpClientUtil();	
			}
			
			String urlString = this.buildTalentSquareUrl();
			
			// The body is written to the cache before parsing, so a body that later fails to parse
			// is still on disk and will be read back by getMainBangInfo.
			String s = this.httpClient.sendGetForString(urlString);
			
			if((s != null) && (s.trim().length() > 0))
			{
				DataCache cache = DataCache.INSTANCE;
				
				cache.writeText(path, s);
				
				// The file's modification time stands in for the download time. Example: an
				// interval of 1,800,000 ms and a file written at time T give a next update time of
				// T + 1,800,000, which updateMainBangInfo compares against the current clock.
				long lastModified = cache.lastModifiedOf(path);

				mbInfo = this.parseMainBangInfo(s);
				
				mbInfo.setNextUpdateTime(lastModified + mbInfo.getUpdateInterval());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Logger.kLog("internal cache--->>> downloadMainBangInfoFile Done！");
		
		return mbInfo;
	}
	
	
	/**
	 * Maps the main summary JSON onto MainBangInfo section by section; a missing or null section
	 * leaves that part unset. Malformed JSON throws to the caller instead of being swallowed, and
	 * a null or blank string returns null.
	 */
	private MainBangInfo parseMainBangInfo(String s) throws Exception
	{
		if((s != null) && (s.trim().length() > 0))
		{
			JSONObject root = new JSONObject(s);
			
			MainBangInfo mbInfo = new MainBangInfo();
			
			if (!root.isNull("n"))
			{
				// the server sends minutes
				mbInfo.setUpdateInterval(root.getLong("n") * 60L * 1000L);			
			}
			
			// Root URL prefix for theme title images; it stays empty when r is missing, so q4 is
			// then used as given.
			String secRootUrl = "";
			if (!root.isNull("r"))
			{
				secRootUrl = root.getString("r");			
			}

			// Reused for the e, q and u arrays in turn; each section reassigns it before reading.
			JSONArray jsonArray = null;
			
			if (!root.isNull("e"))
			{
				jsonArray = root.getJSONArray("e");
				
				if((jsonArray != null) && (jsonArray.length() > 0))
				{
					JSONObject item = null;
					
					// Both lists are filled from the same items in step: the BangItem list holds
					// the full top entries and the string list holds only their e1 titles, used as
					// cover pictures.
					ArrayList<BangItem> listCoverPicsObjects = new ArrayList<BangItem>();
					
					ArrayList<String> listCoverPics = new ArrayList<String>();
					
					for(int i = 0; i < jsonArray.length(); i++)
					{
						item = jsonArray.getJSONObject(i);
						
						if(item != null)
						{
							BangItem topThreeObj = new BangItem();
							
							topThreeObj.setTitle(JsonUtil.getString(item, "e1"));
							topThreeObj.setCount(JsonUtil.getInt(item, "e2"));
							topThreeObj.setPersonNum(JsonUtil.getInt(item, "e3"));
							topThreeObj.setSongNum(JsonUtil.getInt(item, "e4"));

							listCoverPicsObjects.add(topThreeObj);
							listCoverPics.add(JsonUtil.getString(item, "e1"));
						}
					}
					
					mbInfo.setCoverPics(listCoverPics);
					
					mbInfo.setTopThree(listCoverPicsObjects);
				}
			}
		
			if (!root.isNull("q"))
			{
				jsonArray = root.getJSONArray("q");
				
				if((jsonArray != null) && (jsonArray.length() > 0))
				{
					JSONObject item = null;
					
					ArrayList<ThemeInfo> muThemeArrayList = new ArrayList<ThemeInfo>();
					
					// Each q entry becomes one ThemeInfo whose topic is a BangItem built from q1
					// to q4 and q6.
					for(int i = 0; i < jsonArray.length(); i++)
					{
						ThemeInfo mutheme = new ThemeInfo();
						
						BangItem topic = new BangItem();
						
						item = jsonArray.getJSONObject(i);
						
						if (!item.isNull("q1"))
						{
							topic.setTitle(item.getString("q1"));
						}

						if (!item.isNull("q2"))
						{
							// q2 and q3 are read as strings and parsed, so a non-numeric value
							// throws NumberFormatException out of this method.
							topic.setCount(Integer.parseInt(item.getString("q2")));
						}

						if (!item.isNull("q3"))
						{
							topic.setUserCount(Integer.parseInt(item.getString("q3")));
						}

						if (!item.isNull("q4"))
						{
							topic.setTitleUrl(secRootUrl + item.getString("q4"));
						}

						// The topic is attached before q6 is read; the later setPersonNum still
						// reaches the theme because the same BangItem object is shared.
						mutheme.setTopic(topic);


						JSONArray tmpJsonArray = null;

						// Left null, not empty, when q5 is missing or holds no entries, so
						// consumers of getTopItems must handle null.
						ArrayList<ThemeTopItem> topItmArrayList = null;

						// The assignment inside the condition captures q5 only when it is not
						// null, so the loop below reads the same array that passed the length
						// check.
						if (!item.isNull("q5") && ((tmpJsonArray = item.getJSONArray("q5")) != null) && (tmpJsonArray.length() > 0))
						{
							topItmArrayList = new ArrayList<ThemeTopItem>();

							for (int j = 0; j < tmpJsonArray.length(); j++)
							{
								ThemeTopItem topItm = new ThemeTopItem();

								JSONObject jsonObject = tmpJsonArray.getJSONObject(j);

								if (!jsonObject.isNull("q51"))
								{
									topItm.setNickName(jsonObject.getString("q51"));
								}

								if (!jsonObject.isNull("q52"))
								{
									topItm.setPicUrl(jsonObject.getString("q52"));
								}

								if (!jsonObject.isNull("q53"))
								{
									topItm.setIntro(jsonObject.getString("q53"));
								}

								// q54 goes through JsonUtil rather than the isNull guard used for
								// q51 to q53.
								topItm.setLinkUrl(JsonUtil.getString(jsonObject, "q54"));

								topItmArrayList.add(topItm);
							}
						}

						if (!item.isNull("q6"))
						{
							topic.setPersonNum(item.getInt("q6"));
						}

						mutheme.setTopItems(topItmArrayList);

						muThemeArrayList.add(mutheme);
					}
					
					mbInfo.setThemes(muThemeArrayList);
				}
			}
			
			if (!root.isNull("u"))
			{
				jsonArray = root.getJSONArray("u");
				
				if((jsonArray != null) && (jsonArray.length() > 0))
				{
					JSONObject item = null;
					
					ArrayList<MasterGroup> listMasters = new ArrayList<MasterGroup>();
					
					for(int i = 0; i < jsonArray.length(); i++)
					{
						MasterGroup masterObj = new MasterGroup();
						
						item = jsonArray.getJSONObject(i);
						
						if (!item.isNull("u1"))
						{
							masterObj.setGroupId(item.getString("u1"));
						}

						if (!item.isNull("u2"))
						{
							masterObj.setPicUrl(item.getString("u2"));
						}

						if (!item.isNull("u3"))
						{
							masterObj.setGroupName(item.getString("u3"));
						}
						
						listMasters.add(masterObj);
					}
					
					mbInfo.setMasters(listMasters);
				}
			}

			// index is read with JsonUtil even when absent, so the value JsonUtil returns for a
			// missing key ends up here.
			mbInfo.setIndex(JsonUtil.getInt(root, "index"));
			
			return mbInfo;
		}
		
		return null;
	}
	
	
	/**
	 * Builds the GET URL for the talent-square summary from the logged-in user's server info and
	 * device details. Without a logged-in user or server info the area parameter is empty.
	 */
	private String buildTalentSquareUrl() throws UnsupportedEncodingException
	{
		String city = "";
		String comment = "";
		
		String loc = null;
		
		ServerInfo info = null;
		String preserver = UserSession.getInstance().getUserId();
		
		// A blank user id skips the server lookup, so info stays null and the else branch below is
		// used.
		if((preserver != null) && (preserver.trim().length() != 0))
		{
			info = UserSession.getInstance().getServerInfo(preserver);
		}
		
		if(info != null)
		{
			String serverAt = info.id;
			String atComment = info.area;
			
			// When the server's area equals the localized abroad label, the more specific
			// abroadArea is sent instead.
			if (HeroApplication.getInstance().getResources().getString(R.string.abroad).equals(atComment))
			{
				atComment = info.abroadArea;
			}
			
			String groups = info.groupIds;
			
			if((groups != null) && (groups.trim().length() > 0))
			{
				// Only the first three comma-separated ids are registered through
				// ServerInfo.addGroupId; later ids reach the loop but fall through every branch.
				// Example: "7,9,4,2" registers 7, 9 and 4.
				String[] categories = groups.split(",");
				
				if((categories != null) && (categories.length > 0))
				{
					for(int i = 0; i < categories.length; i++)
					{
						String id = categories[i];
						
						if(i == 0)
						{
							ServerInfo.addGroupId(id);
						}
						else if(i == 1)
						{
							ServerInfo.addGroupId(id);
						}
						else if(i == 2)
						{
							ServerInfo.addGroupId(id);
						}
					}
				}
			}
			
			String userspaceCategroies = Prefs.getString("KURO_OK_USERSPACE_GROUPS_IDS", null);
			
			if((userspaceCategroies != null) && (userspaceCategroies.trim().length() > 0))
			{
				String[] userSpacecats = userspaceCategroies.split(",");
				
				if((userSpacecats != null) && (userSpacecats.length > 0))
				{
					String id = null;
					
					for(int i = 0; i < userSpacecats.length; i++)
					{
						if(i == 0)
						{
							id = userSpacecats[0];
						}
						else if(i == 1)
						{
							id = userSpacecats[1];
						}
						else if(i == 2)
						{
							id = userSpacecats[2];
						}
					}
				}
			}
			
			city = serverAt;
			loc = atComment;
		}
		else
		{
			city = "0";
			loc = "";
		}
		
		if(city != null)
		{
			city.trim();
		}
		
		if(loc != null)
		{
			comment = loc;
		}
		
		// Only area is URL-encoded, as UTF-8; channel, platform, version and screen size are
		// appended as DeviceInfo returns them.
		return UrlConfig.getUrlForPath(ApiEndpoint.TALENT_SQUARE_ALL_INFO) + "?channel_id=" + DeviceInfo.getChannelId() + "&platform=" + DeviceInfo.getPlatformCode() + "&version=" + DeviceInfo.getVersionName() + "&area=" + URLEncoder.encode(comment, "UTF-8") + "&kuro_app_wh=" + DeviceInfo.getScreenSize();
	}
	
	/**
	 * 获取频道列表
	 * @return 频道列表
	 * @throws NetworkException 网络异常
	 */
	public ArrayList<ChannelItem> getChannelList() throws NetworkException, DataException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			// Thrown before any client is created, so callers can tell an offline device from a
			// failed or empty response, which surfaces as DataException.
			throw new NetworkException();
		}
	    
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_CHANNEL_LIST) + "?" + "platform" + "=" + DeviceInfo.getPlatformCode();
		
		try
		{
			String s = httpClient.sendGetForString(url);
			
			// parseChannelList returns null, not an exception, for an empty body or an o of "1",
			// so a successful call can still return null.
			return this.parseChannelList(s);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		throw new DataException();
	}
	
	
	/**
	 * Maps the a array onto ChannelItem objects. An o of "1" or a null or empty body gives null. A
	 * JSONException partway through is logged and the items parsed so far are returned.
	 */
	private ArrayList<ChannelItem> parseChannelList(String jsonDate)
	{
		if ((jsonDate != null) && (jsonDate.length() > 0))
		{
			ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonDate);
				
				if (!jsonRoot.isNull("o"))
				{
					String code = jsonRoot.getString("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}

				if(!jsonRoot.isNull("a"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("a");
					
					if ((jsonArray != null) && (jsonArray.length() > 0))
					{
						JSONObject item = null;
						
						for(int i = 0; i < jsonArray.length(); i++)
						{
							item = jsonArray.getJSONObject(i);
							
							ChannelItem obj = new ChannelItem();
							
							if(!item.isNull("a1"))
							{
								obj.setId(item.getString("a1"));
							}
							
							if(!item.isNull("a2"))
							{
								obj.setName(item.getString("a2"));					
							}
							
							if(!item.isNull("a3"))
							{
								// a3 is parsed from a string, and a NumberFormatException is not
								// caught by the JSONException handler; it leaves this method and
								// getChannelList turns it into DataException.
								obj.setType(Integer.parseInt(item.getString("a3")));
							}

							channels.add(obj);					
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return channels;
		}
		
		return null;
	}
	
	
	/**
	 * Returns the raw detail body for one page of a square list of the given bType, for the caller
	 * to cache and parse. Offline throws NetworkException; any request failure becomes
	 * DataException.
	 */
	private String fetchSquareBangDetail(int page, int bType) throws DataException, NetworkException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SQUARE_BANG_DETAIL_LIST) + "?platform=" + DeviceInfo.getPlatformCode() + "&page=" + page + "&bType=" + bType;
		
		try
		{
			String s = httpClient.sendGetForString(url);
			
			return s;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		throw new DataException();
	}
	
	
	/**
	 * Parses one bang detail page: header fields into a BangItem config, an update flag, the song
	 * list or a standby message, and up to three theme strings. An o of "1" or a null or empty
	 * body gives null; a JSONException is logged and the partly filled BangInfo is returned.
	 */
	private BangInfo parseBangDetail(String jsonData)
	{
		if ((jsonData != null) && (jsonData.length() > 0))
		{
			BangInfo bInfo = null;
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					String code = jsonRoot.getString("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				bInfo = new BangInfo();
				
				// The config is built only when e1, e4 and e5 are all present, otherwise getConfig
				// stays unset.
				if(!jsonRoot.isNull("e1") && (!jsonRoot.isNull("e4")) && (!jsonRoot.isNull("e5")))
				{
					BangItem config = new BangItem();
					
					config.setTitle(JsonUtil.getString(jsonRoot, "e1"));
					config.setPersonNum(JsonUtil.getInt(jsonRoot, "e4"));
					config.setSongNum(JsonUtil.getInt(jsonRoot, "e5"));
					
					bInfo.setConfig(config);
				}
				
				if(!jsonRoot.isNull("n"))
				{
					// Any non-zero n counts as an update, so 1 and 2 both set hasUpdate.
					bInfo.setHasUpdate(JsonUtil.getInt(jsonRoot, "n") != 0);				
				}
				
				ArrayList<SongInfo> listSongs = new ArrayList<SongInfo>();
				
				// The standby message m is read only when e2 is absent; a response that has both
				// uses only the songs.
				if(!jsonRoot.isNull("e2"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("e2");
					
					if((jsonArray != null) && (jsonArray.length() > 0))
					{
						JSONObject item = null;

						for(int i = 0; i < jsonArray.length(); i++)
						{
							item = jsonArray.getJSONObject(i);
							
							if(item != null)
							{
								SongInfo song = new SongInfo();
								
								song.setId(JsonUtil.getString(item, "e201"));
								song.setPlayNum(JsonUtil.getInt(item, "e202"));						
								song.setName(JsonUtil.getString(item, "e203"));						
								song.setWeeklyPlayNum(JsonUtil.getInt(item, "e204"));						
								song.setMonthlyPlayNum(JsonUtil.getInt(item, "e205"));						
								song.setRank(JsonUtil.getInt(item, "e206"));						
								song.setCoverPicUrl(JsonUtil.getString(item, "e207"));
								song.setMp3Url(JsonUtil.getString(item, "e208"));
								song.setLrcUrl(JsonUtil.getString(item, "e209"));
								song.setSongType(JsonUtil.getString(item, "e210"));					
								song.setTiltValue(JsonUtil.getInt(item, "e211"));						
								song.setLikeCount(JsonUtil.getInt(item, "e212"));						
								song.setMyLikeCount(JsonUtil.getInt(item, "e213"));						
								song.setFans(JsonUtil.getInt(item, "e214"));						
								song.setSongFeatures(JsonUtil.getString(item, "e215"));						
								song.setModelFeatures(JsonUtil.getInt(item, "e216"));						
								song.setMtvUrl(JsonUtil.getString(item, "e217"));				
								song.setMtvTitlePicUrl(JsonUtil.getString(item, "e218"));
								
								listSongs.add(song);
							}
						}
					}
				}				
				else if(!jsonRoot.isNull("m"))
				{
					String standby = jsonRoot.getString("m");
					
					bInfo.setStandby(standby);
				}
				
				// Always set, even when empty, so callers test the size instead of null;
				// getSquareBangDetail relies on this to choose its fallback.
				bInfo.setSongs(listSongs);
				
				if(!jsonRoot.isNull("e3"))
				{
					ArrayList<String> listThemes = null;
					
					JSONObject jsonObject = jsonRoot.getJSONObject("e3");
					
					if(jsonObject != null)
					{
						listThemes = new ArrayList<String>();
						
						// Exactly three entries are always added when e3 is an object, including
						// values JsonUtil returns for missing keys.
						listThemes.add(JsonUtil.getString(jsonObject, "e31"));
						listThemes.add(JsonUtil.getString(jsonObject, "e32"));
						listThemes.add(JsonUtil.getString(jsonObject, "e33"));
					}
					
					bInfo.setThemes(listThemes);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Logger.kLog("internal cache--->>> parseGetMoreList err!!!");
			}
			
			return bInfo;
		}
		
		return null;
	}
	
	
	/**
	 * Fetches one page, caches the raw body when it is page 1, then parses it. path is written
	 * only for page 1, so the null path passed for later pages is never used.
	 */
	private BangInfo loadBangDetail(String path, int page, int bType) throws DataException, NetworkException
	{
		String s = this.fetchSquareBangDetail(page, bType);
		
		Logger.kLog("internal cache--->>> loadBangInfo page:" + page + ",type:" + bType);
		
		if(page == 1 && s != null && s.trim().length() > 0)
		{
			DataCache.INSTANCE.writeText(path, s);
		}
		
		// Checked after the cache write, so a response that arrives after cancel() is still stored
		// for the next call but not returned.
		if(this.cancelled)
		{
			throw new DataException();
		}
		
		Logger.kLog("internal cache--->>> loadBangInfo res:" + s);
		
		return this.parseBangDetail(s);
	}
	
	
	/**
	 * Returns the raw pet leaderboard body from a GET without parameters; offline throws
	 * NetworkException and request failures become DataException.
	 */
	private String fetchHomePetBang() throws DataException, NetworkException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_HOME_PETBANG);
		
		try
		{
			String s = httpClient.sendGetForString(url);
			
			return s;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		throw new DataException();
	}
	
	
	/**
	 * Returns the raw show list body for one page and rank; the error handling matches
	 * fetchHomePetBang.
	 */
	private String fetchHomeKuroShow(int page, int rank) throws DataException, NetworkException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_HOME_KUROSHOW) + "?page=" + page + "&rank=" + rank;
		
		try
		{
			String s = httpClient.sendGetForString(url);
			
			return s;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		throw new DataException();
	}
	
	
	/**
	 * Parses the show list into a ShowInfo with next page, rank and items. An o of "1" gives null.
	 * Each dataList item is read with the strict getInt and getString, so one missing field
	 * throws, the catch logs it, and the method returns null because showInfo is assigned only at
	 * the end.
	 */
	private ShowInfo parseBigShow(String jsonData)
	{
		ShowInfo showInfo = null;
		
		if ((jsonData != null) && (jsonData.length() > 0))
		{
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					Object code = jsonRoot.get("o");
					
					// code is compared as an Object, so only a string "1" matches here; a numeric
					// o value continues parsing.
					if("1".equals(code))
					{
						return null;
					}
				}
				
				ShowInfo info = new ShowInfo();
				
				if(!jsonRoot.isNull("np"))
				{
					info.setNextPage(jsonRoot.getInt("np"));
				}
				
				if(!jsonRoot.isNull("rank"))
				{
					info.setRank(jsonRoot.getInt("rank"));
				}
				
				ArrayList<ShowItem> listShowDatas = null;
				
				// The list is created whenever dataList is present, so an empty array yields an
				// empty list and a missing key yields a null list.
				if(!jsonRoot.isNull("dataList"))
				{
					listShowDatas = new ArrayList<ShowItem>();
					
					JSONArray jsonArray = jsonRoot.getJSONArray("dataList");
					
					if((jsonArray != null) && (jsonArray.length() > 0))
					{
						JSONObject item = null;
						
						for(int i = 0; i < jsonArray.length(); i++)
						{
							item = jsonArray.getJSONObject(i);
							
							if(item != null)
							{
								ShowItem show = new ShowItem();
								show.setUserId(item.getInt("userId"));
								show.setNickName(item.getString("nickName"));
								show.setHeadImgUrl(item.getString("headImgUrl"));
								show.setTitleImg(item.getString("titleImg"));
								show.setJumpUrl(item.getString("cJumpUrl"));
								
								listShowDatas.add(show);
							}
						}
					}
				}
				
				info.setDataList(listShowDatas);
				
				showInfo = info;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return showInfo;
	}
	
	/**
	 * Same fetch, page-1 cache write, cancellation check and parse sequence as loadBangDetail,
	 * applied to the show list.
	 */
	private ShowInfo loadBigShow(String path, int page, int rank) throws DataException, NetworkException
	{
		String s = this.fetchHomeKuroShow(page, rank);
		
		if(page == 1 && s != null && s.trim().length() > 0)
		{
			DataCache.INSTANCE.writeText(path, s);
		}
		
		if(this.cancelled)
		{
			throw new DataException();
		}
		
		return this.parseBigShow(s);
	}
	
	
	/**
	 * Parses the pet leaderboard, where each element of a is a board with its own header and song
	 * list. Song entries use the same e201 to e218 keys as parseBangDetail, so a change to that
	 * mapping belongs in both places. An o of "1" gives null and a JSONException returns the
	 * boards parsed so far.
	 */
	private ArrayList<BangInfo> parsePetRankList(String jsonData)
	{
		if ((jsonData != null) && (jsonData.length() > 0))
		{
			ArrayList<BangInfo> listItems = null;
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					String code = jsonRoot.getString("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				listItems = new ArrayList<BangInfo>();
				
				if (!jsonRoot.isNull("a"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("a");
					
					if((jsonArray != null) && (jsonArray.length() > 0))
					{
						JSONObject jsonData1 = null;
						
						for(int i = 0; i < jsonArray.length(); i++)
						{
							jsonData1 = jsonArray.getJSONObject(i);
							
							BangInfo bInfo = new BangInfo();
							
							BangItem configInfo = null;
							
							// The header is set only when a1, a4 and a3 are all present; a board
							// without them still gets its songs.
							if(!jsonData1.isNull("a1") && (!jsonData1.isNull("a4")) && (!jsonData1.isNull("a3")))
							{
								configInfo = new BangItem();
								
								configInfo.setTitle(JsonUtil.getString(jsonData1, "a1"));
								configInfo.setDesc(JsonUtil.getString(jsonData1, "a4"));
								configInfo.setCount(JsonUtil.getInt(jsonData1, "a3"));
								
								bInfo.setConfig(configInfo);
							}
							
							ArrayList<SongInfo> listSongs = new ArrayList<SongInfo>();
							
							if(!jsonData1.isNull("a2"))
							{
								JSONArray jsonArray1 = jsonData1.getJSONArray("a2");
								
								if((jsonArray1 != null) && (jsonArray1.length() > 0))
								{
									JSONObject item = null;
									
									for(int j = 0; j < jsonArray1.length(); j++)
									{
										item = jsonArray1.getJSONObject(j);
										
										if(item != null)
										{
											SongInfo song = new SongInfo();
											
											song.setId(JsonUtil.getString(item, "e201"));
											song.setPlayNum(JsonUtil.getInt(item, "e202"));
											song.setName(JsonUtil.getString(item, "e203"));
											song.setWeeklyPlayNum(JsonUtil.getInt(item, "e204"));
											song.setMonthlyPlayNum(JsonUtil.getInt(item, "e205"));
											song.setRank(JsonUtil.getInt(item, "e206"));
											song.setCoverPicUrl(JsonUtil.getString(item, "e207"));
											song.setMp3Url(JsonUtil.getString(item, "e208"));
											song.setLrcUrl(JsonUtil.getString(item, "e209"));
											song.setSongType(JsonUtil.getString(item, "e210"));
											song.setTiltValue(JsonUtil.getInt(item, "e211"));
											song.setLikeCount(JsonUtil.getInt(item, "e212"));
											song.setMyLikeCount(JsonUtil.getInt(item, "e213"));
											song.setFans(JsonUtil.getInt(item, "e214"));
											song.setSongFeatures(JsonUtil.getString(item, "e215"));
											song.setModelFeatures(JsonUtil.getInt(item, "e216"));
											song.setMtvUrl(JsonUtil.getString(item, "e217"));
											song.setMtvTitlePicUrl(JsonUtil.getString(item, "e218"));
											
											listSongs.add(song);
										}
									}
								}
							}
							
							bInfo.setSongs(listSongs);
							
							listItems.add(bInfo);
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return listItems;
		}
		
		return null;
	}
	
	
	/**
	 * Searches users by name and returns the raw body, or null on any request failure; only an
	 * offline device raises an exception. The device signature and name are URL-encoded as UTF-8.
	 */
	private String fetchFriends(String name, int page, int pagesize) throws NetworkException
	{
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		String s = null;
		
		try
		{
			if(this.httpClient == null)
			{
				this.httpClient = new HttpClientUtil();
			}
			
			String url = UrlConfig.getUrlForPath(ApiEndpoint.FIND_FRIENDS) + "?channel_id=" + DeviceInfo.getChannelId() + "&platform=" + DeviceInfo.getPlatformCode() + "&imei=" + URLEncoder.encode(DeviceInfo.getSignature(), "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&page=" + page + "&page_size=" + pagesize;
			
			s = this.httpClient.sendGetForString(url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(this.cancelled)
			{
				s = null;
			}
		}
		
		return s;
	}
	
	
	/**
	 * Fetches the default friend list for a user and returns the raw body. Any failure after the
	 * network check becomes DataException.
	 */
	private String fetchDefaultFriends(String userid, int size, int page) throws NetworkException, DataException
	{
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		try
		{
			String id = userid;
			
			// A null user id is sent as an empty userId parameter rather than dropped, and the id
			// is appended without URL encoding.
			if(id == null)
			{
				id = "";			
			}
			
			if(this.httpClient == null)
			{
				this.httpClient = new HttpClientUtil();
			}
			
			String url = UrlConfig.getUrlForPath(ApiEndpoint.FIND_FRIENDS_DEFAULT_FRIEND) + "?userId=" + id + "&size=" + size + "&page=" + page;
			
			String s = this.httpClient.sendGetForString(url);			
			
			return s;
		}
		catch(Exception e)
		{
			throw new DataException();
		}
	}
	
	
	/**
	 * Parses search results into ChatFriendItem objects. Any non-zero o rejects the response with
	 * null, unlike the string "1" check used by the other parsers. Any exception during parsing is
	 * logged and the items built so far are returned.
	 */
	private ArrayList<ChatFriendItem> parseFriendList(String jsonData)
	{
		if ((jsonData != null) && (jsonData.trim().length() > 0))
		{
			ArrayList<ChatFriendItem> friendList = new ArrayList<ChatFriendItem>();
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					// optInt gives 0 for a value that is not numeric, so such an o passes this
					// check.
					if (jsonRoot.optInt("o") != 0)
					{
						return null;
					}
				}

				// a is a prefix for every head image path in b; it stays empty when missing, so b2
				// is then used unchanged.
				String requestID = "";

				if (!jsonRoot.isNull("a"))
				{
					requestID = jsonRoot.optString("a");
				}

				if (!jsonRoot.isNull("b"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("b");
					
					if((jsonArray != null) && (jsonArray.length() > 0))
					{
						JSONObject item = null;
						
						for(int i = 0; i < jsonArray.length(); i++)
						{
							item = jsonArray.getJSONObject(i);
							
							if(item != null)
							{
								ChatFriendItem friend = new ChatFriendItem();
								
								if (!item.isNull("b1"))
								{
									friend.setUserId(item.optString("b1"));
								}

								if (!item.isNull("b2"))
								{
									friend.setHeadUrl(requestID + item.optString("b2"));
								}

								if (!item.isNull("b3"))
								{
									friend.setNickName(item.optString("b3"));
								}
								
								if(!item.isNull("b4"))
								{
									friend.setMessage(item.optString("b4"));
								}
								
								item.isNull("b5");
								
								if(!item.isNull("b6"))
								{
									friend.setDeletable(item.optString("b6"));
								}
								
								friendList.add(friend);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return friendList;
		}
		
		return null;
	}
	
	
	/**
	 * Parses the default friend list. It reads the same b1 to b6 keys as parseFriendList but maps
	 * them differently: here b2 is the nickname, b3 the head image path and b5 the push switch. It
	 * has no o check, and returns null when b is missing or on a JSONException.
	 */
	private ArrayList<ChatFriendItem> parseTopicList(String jsonData)
	{
		ArrayList<ChatFriendItem> topicList = null;

		if ((jsonData != null) && (jsonData.trim().length() > 0))
		{
			JSONObject jsonObject = null;

			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);

				String requestID = null;

				if (!jsonRoot.isNull("a"))
				{
					requestID = jsonRoot.getString("a");
				}

				if (!jsonRoot.isNull("b"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("b");

					ArrayList<ChatFriendItem> list = new ArrayList<ChatFriendItem>();

					for (int i = 0; i < jsonArray.length(); i++)
					{
						jsonObject = jsonArray.getJSONObject(i);

						ChatFriendItem topic = new ChatFriendItem();

						if (!jsonObject.isNull("b1"))
						{
							topic.setUserId(jsonObject.getString("b1"));
						}

						if (!jsonObject.isNull("b2"))
						{
							topic.setNickName(jsonObject.getString("b2"));
						}

						if (!jsonObject.isNull("b3"))
						{
							topic.setHeadUrl(requestID + jsonObject.getString("b3"));
						}

						if (!jsonObject.isNull("b4"))
						{
							topic.setMessage(jsonObject.getString("b4"));
						}

						if (!jsonObject.isNull("b5"))
						{
							topic.setPushSwitch(jsonObject.getString("b5"));
						}

						if (!jsonObject.isNull("b6"))
						{
							topic.setDeletable(jsonObject.getString("b6"));
						}

						list.add(topic);
					}

					topicList = list;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return topicList;
	}
	
	
	/**
	 * Parses a pet record ranking page into PetRankItem objects, with the record, user and score
	 * numbers turned into strings. An o of "1" gives null, and a JSONException returns the items
	 * built so far.
	 */
	private ArrayList<PetRankItem> parsePetRecordList(String jsonData)
	{
		if((jsonData != null) && (jsonData.trim().length() >= 0))
		{
			ArrayList<PetRankItem> listItems = new ArrayList<PetRankItem>();
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					Object code = jsonRoot.get("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				if(!jsonRoot.isNull("a"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("a");

					if((jsonArray != null) && (jsonArray.length() > 0))
					{
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject item = jsonArray.getJSONObject(i);

							if(item != null)
							{
								PetRankItem pet = new PetRankItem();

								pet.setRecordCount(JsonUtil.getInt(item, "recordCount"));
								// Concatenating with the empty string turns the int into its
								// decimal text, for example 1052 becomes "1052".
								pet.setRecordId(""+JsonUtil.getInt(item, "recordId"));
								pet.setCreateTime(JsonUtil.getString(item, "createTime"));
								pet.setIndex(JsonUtil.getInt(item, "index"));
								pet.setHeadUrl(JsonUtil.getString(item, "headURL"));
								pet.setScore(""+JsonUtil.getInt(item, "score"));
								pet.setPlayNum(JsonUtil.getInt(item, "playNum"));
								pet.setSongName(JsonUtil.getString(item, "songName"));
								pet.setPetCount(JsonUtil.getInt(item, "petCount"));
								pet.setNickName(JsonUtil.getString(item, "nickName"));
								pet.setUserId(""+JsonUtil.getInt(item, "userId"));

								// The pet picture comes from the shared root object b, chosen by
								// level: levels 1, 2 and 3 pick petPicUrl1, petPicUrl2 and
								// petPicUrl3, and any other level, or a missing URL for that
								// level, leaves the picture unset.
								if((!item.isNull("petLevel")) && (!jsonRoot.isNull("b")))
								{
									JSONObject jsonObject = jsonRoot.getJSONObject("b");

									int petGrade = item.getInt("petLevel");

									if((petGrade == 1) && (!jsonObject.isNull("petPicUrl1")))
									{
										pet.setPetPicUrl(jsonObject.getString("petPicUrl1"));
									}
									else if((petGrade == 2) && (!jsonObject.isNull("petPicUrl2")))
									{
										pet.setPetPicUrl(jsonObject.getString("petPicUrl2"));
									}
									else if((petGrade == 3) && (!jsonObject.isNull("petPicUrl3")))
									{
										pet.setPetPicUrl(jsonObject.getString("petPicUrl3"));
									}
								}

								// petLevel is stored through JsonUtil whether or not the picture
								// lookup above ran.
								pet.setPetLevel(JsonUtil.getInt(item, "petLevel"));
								pet.setGoodNum(JsonUtil.getInt(item, "goodNum"));
								pet.setPetNum(JsonUtil.getInt(item, "petNum"));

								listItems.add(pet);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return listItems;
		}

		return null;
	}

	
	/**
	 * Variant for ranking type 4 with a smaller field set plus gender. The o handling and pet
	 * picture lookup match parsePetRecordList.
	 */
	private ArrayList<PetRankItem> parsePetRecordListAlt(String jsonData)
	{
		if((jsonData != null) && (jsonData.trim().length() >= 0))
		{
			ArrayList<PetRankItem> listItems = new ArrayList<PetRankItem>();
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					Object code = jsonRoot.get("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				if(!jsonRoot.isNull("a"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("a");

					if((jsonArray != null) && (jsonArray.length() > 0))
					{
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject item = jsonArray.getJSONObject(i);

							if(item != null)
							{
								PetRankItem pet = new PetRankItem();

								pet.setRecordCount(JsonUtil.getInt(item, "recordCount"));
								pet.setRecordId(Integer.toString( JsonUtil.getInt(item, "recordId")));
								pet.setHeadUrl(JsonUtil.getString(item, "headURL"));
								pet.setNickName(JsonUtil.getString(item, "nickName"));
								pet.setUserId(Integer.toString(JsonUtil.getInt(item, "userId")));
								pet.setIndex(JsonUtil.getInt(item, "index"));

								if((!item.isNull("petLevel")) && (!jsonRoot.isNull("b")))
								{
									JSONObject jsonObject = jsonRoot.getJSONObject("b");

									int petGrade = item.getInt("petLevel");

									if((petGrade == 1) && (!jsonObject.isNull("petPicUrl1")))
									{
										pet.setPetPicUrl(jsonObject.getString("petPicUrl1"));
									}
									else if((petGrade == 2) && (!jsonObject.isNull("petPicUrl2")))
									{
										pet.setPetPicUrl(jsonObject.getString("petPicUrl2"));
									}
									else if((petGrade == 3) && (!jsonObject.isNull("petPicUrl3")))
									{
										pet.setPetPicUrl(jsonObject.getString("petPicUrl3"));
									}
								}

								pet.setPetNum(JsonUtil.getInt(item, "petNum"));
								pet.setPetLevel(JsonUtil.getInt(item, "petLevel"));
								pet.setGender(JsonUtil.getInt(item, "gender"));

								listItems.add(pet);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return listItems;
		}

		return null;
	}
	
	
	/**
	 * Parses the province list into ProvinceData, with each a entry holding a name and a path,
	 * plus a base URL from b. An o of "1" gives null; a JSONException returns what was filled so
	 * far.
	 */
	public ProvinceData parseAreaList(String jsonData)
	{
		if ((jsonData != null) && (jsonData.length() > 0))
		{
			ProvinceData areaListInfo = null;
			
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					String code = jsonRoot.getString("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				areaListInfo = new ProvinceData();
				
				if(!jsonRoot.isNull("a"))
				{
					JSONArray areaArray = jsonRoot.getJSONArray("a");
					
					// Stays null when a is an empty array, so setProvinces can receive null.
					ArrayList<area.Song> listAreaItems = null;
					
					if((areaArray != null) && (areaArray.length() > 0))
					{
						listAreaItems = new ArrayList<area.Song>();
						
						for(int i = 0; i < areaArray.length(); i++)
						{
							JSONObject item = areaArray.getJSONObject(i);
							
							area.Song areaItem = new area.Song();
							
							if(!item.isNull("a1"))
							{
								areaItem.setName(item.getString("a1"));
							}
							
							if(!item.isNull("a2"))
							{
								areaItem.setPath(item.getString("a2"));
							}
							
							listAreaItems.add(areaItem);
						}
					}
					
					areaListInfo.setProvinces(listAreaItems);
				}
				
				if(!jsonRoot.isNull("b"))
				{
					areaListInfo.setBaseUrl(jsonRoot.getString("b"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return areaListInfo;
		}
		
		return null;
	}
	
	
	/**
	 * Parses a picked song list from a. It returns null when a is missing or empty, when o is "1",
	 * or on a JSONException.
	 */
	public ArrayList<RandomSong> parseSelectDetail(String jsonData)
	{
		ArrayList<RandomSong> selectedSongList = null;
		
		if ((jsonData != null) && (jsonData.length() > 0))
		{
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					String code = jsonRoot.getString("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				if(!jsonRoot.isNull("a"))
				{
					JSONArray randomListArray = jsonRoot.getJSONArray("a");
					
					if((randomListArray != null) && (randomListArray.length() > 0))
					{
						selectedSongList = new ArrayList<RandomSong>();
						
						RandomSong song = null;
						
						for(int i = 0; i < randomListArray.length(); i++)
						{
							JSONObject randomSongJsonObject = randomListArray.getJSONObject(i);
							
							song = new RandomSong();
							
							if(!randomSongJsonObject.isNull("a1"))
							{
								song.setId(randomSongJsonObject.getString("a1"));
							}
							
							if(!randomSongJsonObject.isNull("a2"))
							{
								// a2, a8, a9 and a10 are parsed from strings; a
								// NumberFormatException is not caught here and reaches
								// getSelectDetail, which turns it into DataException.
								song.setSingerId(Integer.parseInt(randomSongJsonObject.getString("a2")));
							}
							
							if(!randomSongJsonObject.isNull("a3"))
							{
								song.setSongName(randomSongJsonObject.getString("a3"));
							}
							
							if(!randomSongJsonObject.isNull("a4"))
							{
								song.setLrcUrl(randomSongJsonObject.getString("a4"));
							}
							
							if(!randomSongJsonObject.isNull("a5"))
							{
								song.setSinger(randomSongJsonObject.getString("a5"));
							}
							
							if(!randomSongJsonObject.isNull("a6"))
							{
								song.setMp3Url(randomSongJsonObject.getString("a6"));
							}
							
							if(!randomSongJsonObject.isNull("a7"))
							{
								song.setPicUrl(randomSongJsonObject.getString("a7"));
							}
							
							if(!randomSongJsonObject.isNull("a8"))
							{
								song.setDifficulty(Integer.parseInt(randomSongJsonObject.getString("a8")));
							}
							
							if(!randomSongJsonObject.isNull("a9"))
							{
								song.setTone(Integer.parseInt(randomSongJsonObject.getString("a9")));
							}
							
							if(!randomSongJsonObject.isNull("a10"))
							{
								song.setStyle(Integer.parseInt(randomSongJsonObject.getString("a10")));
							}
							
							selectedSongList.add(song);
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return selectedSongList;
	}
	
	
	/**
	 * Parses the recording state in two stages. The first stage returns null when o is missing, o
	 * is "1", or the JSON is malformed. Only then is a RecordState created, and the second stage
	 * fills it field by field, so an exception there returns the state with only the fields set
	 * before the failure.
	 */
	public RecordState parseRecordState(String jsonData)
	{
		RecordState recordState = null;
		
		if ((jsonData != null) && (jsonData.trim().length() >= 0))
		{
			JSONObject jsonRoot;
			
			try
			{
				jsonRoot = new JSONObject(jsonData);
				
				if (jsonRoot.isNull("o"))
				{
					return recordState;
				}
				
				if("1".equals(jsonRoot.getString("o")))
				{
					return null;
				}
				
				recordState = new RecordState();
			}
			catch (Exception e)
			{
				return recordState;
			}
			
			try
			{
				if(!jsonRoot.isNull("a"))
				{
					JSONObject jsonObjectSub = jsonRoot.getJSONObject("a");
					
					AdInfo adInfo = new AdInfo();
					
					adInfo.title = JsonUtil.getString(jsonObjectSub, "a1");
					adInfo.picUrl = JsonUtil.getString(jsonObjectSub, "a2");
					adInfo.targetUrl = JsonUtil.getString(jsonObjectSub, "a3");
					
					recordState.adInfo = adInfo;
				}
				
				// Any non-zero b means isAddRecord is true.
				recordState.isAddRecord = JsonUtil.getInt(jsonRoot, "b") != 0;
				
				recordState.goldCoin = JsonUtil.getInt(jsonRoot, "d");
				recordState.adviCoin = JsonUtil.getInt(jsonRoot, "c");
				
				// uploadMaxSec falls back to 3 when g is missing.
				if(jsonRoot.isNull("g"))
				{
					recordState.uploadMaxSec = 3;
				}
				else
				{
					recordState.uploadMaxSec = JsonUtil.getInt(jsonRoot, "g");
				}
				
				// e and f are written to shared preferences as a side effect of parsing, so
				// calling this method changes stored settings even if the caller discards the
				// result.
				if(!jsonRoot.isNull("e"))
				{
					Prefs.putInt(AppUtils.getStringRes(R.string.SP_KEY_RECORD_EDIT_STATE), jsonRoot.optInt("e"));
				}
				
				if(!jsonRoot.isNull("f"))
				{
					Prefs.putString(AppUtils.getStringRes(R.string.SP_KEY_EDIT_RECORD_ID), jsonRoot.optString("f"));
				}
			}
			catch (Exception e) {}
		}
		
		return recordState;
	}
	
	
	/**
	 * Requests the loading advert and returns the raw body, or null on any failure. It does no
	 * network check before the request.
	 */
	public String fetchAdvertInfo(int adVersion, String size, int platform)
	{
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = null;
		int foreign = -1;

		boolean isAboard = Prefs.getBoolean("KURO_OK_OVERSEAS_IP", false);

		// The stored overseas flag becomes the foreign parameter, 1 when set and 0 otherwise,
		// including when it was never stored.
		foreign = isAboard ? 1 : 0;

		url = UrlConfig.getUrlForPath(ApiEndpoint.GET_LOADING_ADVERT) + "?ad_version=" + adVersion + "&size=" + size + "&platform=" + platform + "&foreign=" + foreign + "&version=" + DeviceInfo.getVersionName() + "&channel_id=" + DeviceInfo.getChannelId() + "&installs_f_web=1";
		
		String s = null;
		
		try
		{
			s = this.httpClient.sendGetForString(url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return s;
	}
	
	
	/**
	 * Downloads a fresh main summary only once netTime has passed, and returns null otherwise.
	 * Example: a netTime of T + 1,800,000 from downloadMainBangInfo makes every call before that
	 * time return null without a request.
	 */
	public MainBangInfo updateMainBangInfo(long netTime)
	{
		MainBangInfo mbInfo = null;
		
		try
		{
			long now = System.currentTimeMillis();
			
			if(now >= netTime)
			{
				mbInfo = this.downloadMainBangInfo("/talent/main_bang_v3");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			Logger.kLog("internal cache--->>> downMainBangInfo 更新出错啦！" + e.getLocalizedMessage());
		}
		
		return mbInfo;
	}
	
	
	/**
	 * Parses the list of boards into BangItem count and title pairs. An o of "1" or a missing a
	 * gives null; an empty a array gives an empty list, because the length check accepts zero.
	 */
	private ArrayList<BangItem> parseMoreBangList(String jsonData)
	{
		ArrayList<BangItem> listBangs = null;
		
		if ((jsonData != null) && (jsonData.length() > 0))
		{
			try
			{
				JSONObject jsonRoot = new JSONObject(jsonData);
				
				if (!jsonRoot.isNull("o"))
				{
					String code = jsonRoot.getString("o");
					
					if("1".equals(code))
					{
						return null;
					}
				}
				
				if(!jsonRoot.isNull("a"))
				{
					JSONArray jsonArray = jsonRoot.getJSONArray("a");
					
					if((jsonArray != null) && (jsonArray.length() >= 0))
					{
						listBangs = new ArrayList<BangItem>();
						
						JSONObject item = null;
						
						for(int i = 0; i < jsonArray.length(); i++)
						{
							item = jsonArray.getJSONObject(i);
							
							if(item != null)
							{
								BangItem bangInfo = new BangItem();
								
								bangInfo.setCount(JsonUtil.getInt(item, "a1"));								
								bangInfo.setTitle(JsonUtil.getString(item, "a2"));
								
								listBangs.add(bangInfo);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return listBangs;
	}
	
	
	/**
	 * Sets the flag before aborting, so a loader woken by the abort already sees cancelled as
	 * true. The client is copied to a local first because the volatile field can be reassigned by
	 * a worker thread.
	 */
	public void cancel()
	{
		this.cancelled = true;
		
		HttpClientUtil client = this.httpClient;
		
		if(client != null)
		{
			client.abort();			
		}
	}
	
	
	/**
	 * Page 1 goes through three sources in order: the cache if it is under ten minutes old, then
	 * the network, then the bundled talent_day_star asset. Later pages always go to the network
	 * and are not cached. A source counts as failed when it yields null or no songs.
	 */
	public BangInfo getSquareBangDetail(int page, int bType, String cacheName) throws DataException, NetworkException
	{
		Logger.kLog("internal cache--->>> getSquareBangDetailList， page:" + page + ",type:" + bType + ",cacheName:" + cacheName);
		
		BangInfo bInfo = null;
		
		if(page == 1)
		{
			DataCache cache = DataCache.INSTANCE;
			
			String path = cache.getCacheFilePath(cacheName);
			
			// cached data stays valid for 10 minutes
			if(!cache.isExpired(path, 600000L))
			{
				String res = cache.readText(path);
				
				bInfo = this.parseBangDetail(res);
			}
			
			if((bInfo == null) || (bInfo.getSongs() == null) || (bInfo.getSongs().size() <= 0))
			{
				// Network and data exceptions from here propagate to the caller, so the asset
				// fallback below runs only when the fetch succeeds but returns no songs.
				bInfo = this.loadBangDetail(path, page, bType);
			}
			
			if((bInfo == null) || (bInfo.getSongs() == null) || (bInfo.getSongs().size() <= 0))
			{
				try
				{
					// Reading the asset needs a current top activity; when there is none, or the
					// read fails, the empty catch keeps whatever bInfo already holds.
					InputStream inputStream = ActivityStack.getInstance().getTopActivity().getAssets().open("talent_day_star");
					
					if(inputStream != null)
					{
						byte[] temp = SecureFileUtils.readStreamFully(inputStream);
						
						// The asset is decrypted only when it carries KCryptor's encrypted form,
						// so a plain text asset also works here.
						if(KCryptor.isEncrypted(temp))
						{
							temp = KCryptor.decrypt(temp);
						}
						
						// Decoded with the platform default charset, unlike getPreviewFigure,
						// which names UTF-8.
						String cacheContent = new String(temp);
						
						bInfo = this.parseBangDetail(cacheContent);
					}
				}
				catch(Exception e) {}
			}
		}
		else
		{
			bInfo = this.loadBangDetail(null, page, bType);
		}
		
		return bInfo;
	}
	
	
	/**
	 * Fetches and parses the list of boards without caching. Offline throws NetworkException; any
	 * later failure is logged and yields null.
	 */
	public ArrayList<BangItem> getMoreBangList() throws NetworkException
	{
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		ArrayList<BangItem> listBangs = null;
		
		try
		{
			listBangs = this.parseMoreBangList(this.httpClient.sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_SQUARE_MORE_BANG_LIST)));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return listBangs;
	}
	
	
	/**
	 * Prefetches page data into the cache only when the cache file is older than ten minutes,
	 * without parsing it. The body is stored only for page 1, and a cancel raises DataException
	 * after the write.
	 */
	public void refreshSquareBangDetail(int page, int bType, String cacheName) throws DataException, NetworkException
	{
		DataCache cache = DataCache.INSTANCE;
		
		String path = cache.getCacheFilePath(cacheName);
		
		if(cache.isExpired(path, 600000L))
		{
			String res = this.fetchSquareBangDetail(page, bType);
			
			if(page == 1 && res != null && res.trim().length() > 0)
			{
				cache.writeText(path, res);
			}
			
			if(this.cancelled)
			{
				throw new DataException();
			}
		}
	}
	
	
	/**
	 * Returns the main summary from the cache file or, on first run, from the bundled main_bang_v3
	 * asset copied into the cache, and downloads only when neither parses. A cancel before or
	 * after the work returns null.
	 */
	public MainBangInfo getMainBangInfo()
	{
		MainBangInfo mbInfo = null;
		String path = "/talent/main_bang_v3";
		
		try
		{
			if(this.cancelled)
			{
				return null;
			}
			
			DataCache cache = DataCache.INSTANCE;
			
			if(cache.isCacheFileExists(path))
			{
				long lastModified = cache.lastModifiedOf(path);
				
				mbInfo = this.parseMainBangInfo(cache.readText(path));
				
				// A cached copy keeps its due time as file time plus interval, so a caller of
				// updateMainBangInfo refreshes it once that time has passed.
				mbInfo.setNextUpdateTime(lastModified + mbInfo.getUpdateInterval());
			}
			else
			{
				try
				{
					cache.copyAssetToCache("main_bang_v3", path);
					mbInfo = this.parseMainBangInfo(cache.readText(path));
					// A due time of zero makes the copied asset data count as stale at once, so
					// the next updateMainBangInfo call downloads.
					mbInfo.setNextUpdateTime(0L);
				}
				catch(Exception e)
				{
					Logger.kLog("internal cache--->>> 写入assets到本地 err:" + e.getLocalizedMessage());
				}
			}
			
			// Also reached when the copied asset fails to parse, because that exception is caught
			// inside the else branch and mbInfo stays null.
			if(mbInfo == null)
			{
				mbInfo = this.downloadMainBangInfo(path);
			}
			
			if(this.cancelled)
			{
				return null;
			}
		}
		catch(Exception e)
		{
			// An exception here, for example a blank cache file that parses to null followed by
			// setNextUpdateTime, deletes the cache file so the next call starts from the asset or
			// the network.
			e.printStackTrace();
			
			DataCache.INSTANCE.deleteCacheFile(path);
		}
		
		return mbInfo;
	}
	
	
	/**
	 * Same cache, network, then asset order as getSquareBangDetail, but for the single pet
	 * leaderboard. talent_pet_rank is used directly as the cache path without getCacheFilePath.
	 * Network exceptions from loadHomePetBang propagate, so the asset is used only when the fetch
	 * returns nothing usable.
	 */
	public ArrayList<BangInfo> getPetRankList() throws DataException, NetworkException
	{
		ArrayList<BangInfo> listItems = null;
		
		DataCache cache = DataCache.INSTANCE;
		
		if(!cache.isExpired("talent_pet_rank", 600000L))
		{
			String res = cache.readText("talent_pet_rank");
			
			listItems = this.parsePetRankList(res);
		}
		
		if((listItems == null) || (listItems.size() <= 0))
		{
			listItems = this.loadHomePetBang("talent_pet_rank");
		}
		
		if((listItems == null) || (listItems.size() <= 0))
		{
			try
			{
				InputStream inputStream = ActivityStack.getInstance().getTopActivity().getAssets().open("talent_pet_rank");
				
				if(inputStream != null)
				{
					byte[] temp = SecureFileUtils.readStreamFully(inputStream);
					
					// This asset is always passed through KCryptor.decrypt, unlike
					// talent_day_star, which is decrypted only when it is encrypted.
					byte[] bytes = KCryptor.decrypt(temp);
					
					String cacheContent = new String(bytes);
					
					listItems = this.parsePetRankList(cacheContent);
				}
			}
			catch(Exception e) {}
		}
		
		return listItems;
	}
	
	
	/**
	 * Refreshes the pet leaderboard cache when it is older than ten minutes. Every failure,
	 * including the DataException raised for a cancel, is swallowed, so callers get no sign of the
	 * outcome.
	 */
	public void refreshHomePetBang()
	{
		try
		{
			DataCache cache = DataCache.INSTANCE;
			
			if(cache.isExpired("talent_pet_rank", 600000L))
			{
				String res = this.fetchHomePetBang();
				
				if(res != null && res.trim().length() > 0)
				{
					cache.writeText("talent_pet_rank", res);
				}
				
				if(this.cancelled)
				{
					throw new DataException();
				}
			}
		}
		catch(Exception e) {}
	}
	
	
	/**
	 * Page 1 uses the same cache, network, then asset order for the show list, with data counted
	 * as usable when its item list is non-empty. Every exception, including NetworkException, is
	 * logged and turned into null, so callers cannot tell an offline device from missing data.
	 */
	public ShowInfo getBigShow(int page, int rank)
	{
		ShowInfo showInfo = null;
		
		try
		{
			if(page == 1)
			{
				DataCache cache = DataCache.INSTANCE;
				
				if(!cache.isExpired("talent_big_show", 600000L))
				{
					String res = cache.readText("talent_big_show");
					
					showInfo = this.parseBigShow(res);
				}
				
				if((showInfo == null) || (showInfo.getDataList() == null) || (showInfo.getDataList().size() <= 0))
				{
					showInfo = this.loadBigShow("talent_big_show", page, rank);
				}
				
				if((showInfo == null) || (showInfo.getDataList() == null) || (showInfo.getDataList().size() <= 0))
				{
					try
					{
						InputStream inputStream = ActivityStack.getInstance().getTopActivity().getAssets().open("talent_big_show");
						
						if(inputStream != null)
						{
							byte[] temp = SecureFileUtils.readStreamFully(inputStream);
							
							byte[] bytes = KCryptor.decrypt(temp);
							
							String cacheContent = new String(bytes);
							
							showInfo = this.parseBigShow(cacheContent);
						}
					}
					catch(Exception e) {}
				}
			}
			else
			{
				showInfo = this.loadBigShow(null, page, rank);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return null;
		}
		
		return showInfo;
	}
	
	
	/**
	 * Posts the chosen background and fashion ids and builds a figure preview from the response.
	 * It returns null unless o is "0" and both fs and fb are present.
	 */
	public SpaceFigureBuilder getPreviewFigure(String bgId, String fashionIds)
	{
		SpaceFigureBuilder figure = null;
		
		if(this.httpClient == null)
		{
			this.httpClient =new HttpClientUtil();
		}
		
		String param = "figureBgId=" + bgId + "&figureShowId=" + fashionIds;
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_PREVIEW_FIGURE);
		
		String s = null;
		
		try
		{
			// The form parameters are sent through AppUtils.encryptBytes, and the reply is
			// decrypted only if KCryptor recognises it as encrypted; otherwise it is decoded as
			// plain UTF-8 text.
			byte[] res = this.httpClient.sendPostForBytes(url, AppUtils.encryptBytes(param));
			
			if((res != null) && KCryptor.isEncrypted(res))
			{
				byte[] tmp = KCryptor.decrypt(res);
				s = new String(tmp, "UTF-8");
			}
			else
			{
				s = new String(res, "UTF-8");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// parsing also runs after a failed request; a null body fails here and is logged
		try
		{
			JSONObject jsonRoot = new JSONObject(s);
			
			if (!jsonRoot.isNull("o") && "0".equals(jsonRoot.getString("o")) && !jsonRoot.isNull("fs") && !jsonRoot.isNull("fb"))
			{
				figure = new SpaceFigureBuilder();
				
				JSONArray jsonArray = JsonUtil.getJSONArray(jsonRoot, "fs");
				
				if((jsonArray != null))
				{
					for(int i = 0; i < jsonArray.length(); i++)
					{
						// Each element is cast to JSONObject; a non-object element throws, the
						// catch logs it, and the figure built so far is still returned.
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						
						figure.addFigureShow(JsonUtil.getString(jsonObject, "a1"), JsonUtil.getString(jsonObject, "a2"), JsonUtil.getString(jsonObject, "a3"));
					}
				}
				
				jsonArray = JsonUtil.getJSONArray(jsonRoot, "fb");
				
				if((jsonArray != null))
				{
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
						
						// fb entries pass a1, a4 and a5 as strings and a2 and a3 as ints, in that
						// order.
						figure.addFigureBg(JsonUtil.getString(jsonObject, "a1"), JsonUtil.getString(jsonObject, "a4"), JsonUtil.getString(jsonObject, "a5"), JsonUtil.getInt(jsonObject, "a2"), JsonUtil.getInt(jsonObject, "a3"));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return figure;
	}
	
	
	/**
	 * Fetches and parses the default friend list. A cancel during the fetch makes it return null
	 * even when a body arrived.
	 */
	public ArrayList<ChatFriendItem> getDefaultFriends(String userId, int size, int page) throws NetworkException, DataException
	{
		String s = this.fetchDefaultFriends(userId == null ? "" : userId, size, page);
		
		if(this.cancelled)
		{
			return null;
		}
		
		return this.parseTopicList(s);
	}
	
	
	/**
	 * Searches by name and parses the results. A failed fetch yields null, which parseFriendList
	 * also returns as null, and a cancel returns null as well.
	 */
	public ArrayList<ChatFriendItem> getFriendSearchResults(String name, int page, int pagesize) throws NetworkException
	{
		String s = this.fetchFriends(name, page, pagesize);
		
		if(this.cancelled)
		{
			return null;
		}
		
		return this.parseFriendList(s);
	}
	
	
	/**
	 * Page 1 reads the cached XML if it is under ten minutes old and refetches when that yields
	 * nothing; later pages always fetch and are not cached. parseBangXml throws DataException on
	 * an empty or malformed body, and that exception leaves this method directly.
	 */
	public ArrayList<BangItem> getTalentPage(String url, String cacheName, int page, int pagesize) throws NetworkException, DataException
	{
		ArrayList<BangItem> listBangs = null;
		
		if(page == 1)
		{
			DataCache cache = DataCache.INSTANCE;
			
			String path = cache.getCacheFilePath(cacheName);
			
			if(!cache.isExpired(path, 600000L))
			{
				String res = cache.readText(path);
				
				listBangs = this.parseBangXml(res);
			}
			
			if((listBangs == null) || (listBangs.size() <= 0))
			{
				listBangs = this.loadBangListPage(path, url, page, pagesize);
			}
		}
		else
		{
			listBangs = this.loadBangListPage(null, url, page, pagesize);
		}
		
		return listBangs;
	}
	
	
	/**
	 * Same cache and page rules as getTalentPage, parsed with the talent XML handler.
	 */
	public ArrayList<TalentItem> getTalentListPage(String url, String cacheName, int page, int pagesize) throws NetworkException, DataException
	{
		ArrayList<TalentItem> listItems = null;
		
		if(page == 1)
		{
			DataCache cache = DataCache.INSTANCE;
			
			String path = cache.getCacheFilePath(cacheName);
			
			if(!cache.isExpired(path, 600000L))
			{
				String res = cache.readText(path);
				
				listItems = this.parseTalentXml(res);
			}
			
			if((listItems == null) || (listItems.size() <= 0))
			{
				listItems = this.loadTalentListPage(path, url, page, pagesize);
			}
		}
		else
		{
			listItems = this.loadTalentListPage(null, url, page, pagesize);
		}
		
		return listItems;
	}
	
	
	/**
	 * Same cache and page rules as getTalentPage, parsed with the record XML handler.
	 */
	public ArrayList<RankItem> getRecordPage(String url, String cacheName, int page, int pagesize) throws NetworkException, DataException
	{
		ArrayList<RankItem> listItems = null;
		
		if(page == 1)
		{
			DataCache cache = DataCache.INSTANCE;
			
			String path = cache.getCacheFilePath(cacheName);
			
			if(!cache.isExpired(path, 600000L))
			{
				String res = cache.readText(path);
				
				listItems = this.parseRecordXml(res);
			}
			
			if((listItems == null) || (listItems.size() <= 0))
			{
				listItems = this.loadRecordPage(path, url, page, pagesize);
			}
		}
		else
		{
			listItems = this.loadRecordPage(null, url, page, pagesize);
		}
		
		return listItems;
	}
	
	
	/**
	 * Fetches one XML page, stores it in the cache when it is page 1, checks for a cancel, then
	 * parses. The cache write comes before the cancel check, as in loadBangDetail.
	 */
	private ArrayList<BangItem> loadBangListPage(String path, String url, int page, int pageSize) throws NetworkException, DataException
	{
		// Every page request sends "0" as client_bang_version.
		String id = "0";
		
		String s = this.fetchBangListPage(url, id, page, pageSize);
		
		if(page == 1 && s != null && s.trim().length() > 0)
		{
			DataCache.INSTANCE.writeText(path, s);
		}
		
		if(this.cancelled)
		{
			throw new DataException();
		}
		
		return this.parseBangXml(s);
	}
	
	
	/**
	 * Talent list version of loadBangListPage, with the same order of steps.
	 */
	private ArrayList<TalentItem> loadTalentListPage(String path, String url, int page, int pageSize) throws NetworkException, DataException
	{
		String id = "0";
		
		String s = this.fetchTalentListPage(url, id, page, pageSize);
		
		if(page == 1 && s != null && s.trim().length() > 0)
		{
			DataCache.INSTANCE.writeText(path, s);
		}
		
		if(this.cancelled)
		{
			throw new DataException();
		}
		
		return this.parseTalentXml(s);
	}
	
	
	/**
	 * Record list version of loadBangListPage, with the same order of steps.
	 */
	private ArrayList<RankItem> loadRecordPage(String path, String url, int page, int pageSize) throws NetworkException, DataException
	{
		String id = "0";
		
		String s = this.fetchRecordPage(url, id, page, pageSize);
		
		if(page == 1 && s != null && s.trim().length() > 0)
		{
			DataCache.INSTANCE.writeText(path, s);
		}
		
		if(this.cancelled)
		{
			throw new DataException();
		}
		
		return this.parseRecordXml(s);
	}
	
	
	/**
	 * POSTs the paging form to the caller's URL and returns the raw XML. Offline throws
	 * NetworkException; a null URL or any request failure throws DataException.
	 */
	private String fetchBangListPage(String url, String bangVersion, int page, int pagesize) throws NetworkException, DataException
	{
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if(url == null)
		{
			throw new DataException();
		}
		
		String s = null;
		
		try
		{
			String param = "channel_id=" + DeviceInfo.getChannelId() + "&platform=" + DeviceInfo.getPlatformCode() + "&imei=" + URLEncoder.encode(DeviceInfo.getSignature(), "UTF-8") + "&client_bang_version=" + bangVersion + "&client_version=" + DeviceInfo.getVersionName() + "&page=" + page + "&page_size=" + pagesize;
			
			// getBytes with no charset uses the platform default; only the signature inside the
			// form is URL-encoded.
			byte[] outputContent = param.getBytes();
			
			if(this.httpClient == null)
			{
				this.httpClient = new HttpClientUtil();
			}
			
			s = this.httpClient.sendPostForString(url, outputContent);
		}
		catch(Exception e)
		{
			throw new DataException();
		}
		
		return s;
	}
	
	
	/**
	 * Same form and error rules as fetchBangListPage, used for talent lists.
	 */
	private String fetchTalentListPage(String url, String bangVersion, int page, int pagesize) throws NetworkException, DataException
	{
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if(url == null)
		{
			throw new DataException();
		}
		
		String s = null;
		
		try
		{
			String param = "channel_id=" + DeviceInfo.getChannelId() + "&platform=" + DeviceInfo.getPlatformCode() + "&imei=" + URLEncoder.encode(DeviceInfo.getSignature(), "UTF-8") + "&client_bang_version=" + bangVersion + "&client_version=" + DeviceInfo.getVersionName() + "&page=" + page + "&page_size=" + pagesize;
			
			byte[] outputContent = param.getBytes();
			
			if(this.httpClient == null)
			{
				this.httpClient = new HttpClientUtil();
			}
			
			s = this.httpClient.sendPostForString(url, outputContent);
		}
		catch(Exception e)
		{
			throw new DataException();
		}
		
		return s;
	}
	
	
	/**
	 * Same form and error rules as fetchBangListPage, used for record lists.
	 */
	private String fetchRecordPage(String url, String bangVersion, int page, int pagesize) throws NetworkException, DataException
	{
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if(url == null)
		{
			throw new DataException();
		}
		
		String s = null;
		
		try
		{
			String param = "channel_id=" + DeviceInfo.getChannelId() + "&platform=" + DeviceInfo.getPlatformCode() + "&imei=" + URLEncoder.encode(DeviceInfo.getSignature(), "UTF-8") + "&client_bang_version=" + bangVersion + "&client_version=" + DeviceInfo.getVersionName() + "&page=" + page + "&page_size=" + pagesize;
			
			byte[] outputContent = param.getBytes();
			
			if(this.httpClient == null)
			{
				this.httpClient = new HttpClientUtil();
			}
			
			s = this.httpClient.sendPostForString(url, outputContent);
		}
		catch(Exception e)
		{
			throw new DataException();
		}
		
		return s;
	}
	
	
	/**
	 * Runs the SAX-style BangXmlHandler over the string with android.util.Xml. A null, blank or
	 * malformed body throws DataException, so callers never receive null from it.
	 */
	private ArrayList<BangItem> parseBangXml(String xml) throws DataException
	{
		if ((xml != null) && (xml.trim().length() > 0))
		{
			try
			{
				BangXmlHandler infoHandler = new BangXmlHandler();
				
				Xml.parse(xml, infoHandler);
				
				return infoHandler.getResult();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new DataException();
			}
		}
		
		throw new DataException();
	}
	
	
	/**
	 * Talent version of parseBangXml. The DataException for a blank body is thrown inside the try
	 * and rethrown by the catch as a new DataException.
	 */
	private ArrayList<TalentItem> parseTalentXml(String xml) throws DataException
	{
		try
		{
			if ((xml != null) && (xml.trim().length() > 0))
			{
				TalentXmlHandler infoHandler = new TalentXmlHandler();
				
				Xml.parse(xml, infoHandler);
				
				return infoHandler.getResult();
			}
			
			throw new DataException();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			throw new DataException();
		}
	}
	
	
	/**
	 * Record version of parseBangXml, with the same error handling as parseTalentXml.
	 */
	private ArrayList<RankItem> parseRecordXml(String xml) throws DataException
	{
		try
		{
			if ((xml != null) && (xml.trim().length() > 0))
			{
				RecordXmlHandler infoHandler = new RecordXmlHandler();
				
				Xml.parse(xml, infoHandler);
				
				return infoHandler.getResult();
			}
			
			throw new DataException();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			throw new DataException();
		}
	}
	
	
	/**
	 * Fetches the pet leaderboard, caches any non-blank body at path, checks for a cancel, then
	 * parses. It has no page number, so every successful fetch rewrites the cache.
	 */
	private ArrayList<BangInfo> loadHomePetBang(String path) throws DataException, NetworkException
	{
		String s = this.fetchHomePetBang();
		
		if(s != null && s.trim().length() > 0)
		{
			DataCache.INSTANCE.writeText(path, s);
		}
		
		if(this.cancelled)
		{
			throw new DataException();
		}
		
		return this.parsePetRankList(s);
	}
	
	
	/**
	 * Fetches one page of a pet record ranking without caching. Type 4 uses the reduced parser
	 * with gender and every other type the full one. Any failure after the network check becomes
	 * DataException.
	 */
	public ArrayList<PetRankItem> getPetRecordRank(int type, int page, int pagesize) throws NetworkException, DataException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_PET_RANK_LIST) + "?recordPetRankType=" + type + "&platform=" + DeviceInfo.getPlatformCode() + "&page=" + page + "&pageSize=" + pagesize;
		
		try
		{
			String s = this.httpClient.sendGetForString(url);
			
			if(type == 4)
			{
				return this.parsePetRecordListAlt(s);
			}
			else
			{
				return this.parsePetRecordList(s);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new DataException();
		}
	}
	
	
	/**
	 * Fetches the first 30 picked songs of a type without caching. The parameters is_cach, page
	 * and page_size are fixed in the URL. Any failure, including a number parse error inside
	 * parseSelectDetail, becomes DataException.
	 */
	public ArrayList<RandomSong> getSelectDetail(int type) throws NetworkException, DataException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_SELECT_DETIAL_BY_TYPE) + "?platform=" + DeviceInfo.getPlatformCode() + "&is_cach=2&type=" + type + "&page=1&page_size=30";
		
		try
		{
			return this.parseSelectDetail(this.httpClient.sendGetForString(url));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new DataException();
		}
	}
	
	
	/**
	 * Fetches the province list and writes the raw body under cacheName only when it parses to
	 * non-null data, so an o of "1" leaves the previous cache file in place. cacheName is used
	 * directly as the cache path.
	 */
	public ProvinceData getAreaList(String cacheName) throws NetworkException, DataException
	{
		// 判断网络
		if (!HttpClientUtil.isNetworkAvailable())
		{
			throw new NetworkException();
		}
		
		if (this.httpClient == null)
		{
			this.httpClient = new HttpClientUtil();
		}
		
		// Url
		String url = UrlConfig.getUrlForPath(ApiEndpoint.GET_AREA_LIST) + "?" + "platform" + "=" + DeviceInfo.getPlatformCode() + "&" +  "version" + "=" + DeviceInfo.getVersionName() + "&" + "channel_id" + "=" + DeviceInfo.getChannelId();
		
		try
		{
			String s = this.httpClient.sendGetForString(url);
			
			ProvinceData areaList = this.parseAreaList(s);
			
			if(areaList != null)
			{
				DataCache.INSTANCE.writeText(cacheName, s);
			}
			
			return areaList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new DataException();
		}
	}
}
