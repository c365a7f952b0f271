/*
 * Loads a gift's SVGA animation from a versioned file cache or the network. loadIcon deletes the
 * cached file when the version stored for the gift id differs from the gift's. It decodes cached
 * bytes when they are usable. Otherwise it reports a load start, downloads the file and records
 * the new version on success. Decoding goes through SvgaParser2, and the decoded drawable is
 * passed to LiveManager and then to the listener on the main thread. A parse error deletes the
 * cached file.
 */
package com.app.hero.ui.live.view;

import android.content.Context;

import com.app.hero.ui.context.HeroApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import app.live.LiveManager;

import app.gift2.GiftMessage;

import svga.SvgaDrawable;
import svga.SvgaParser2;
import svga.SvgaVideoItem;

import app.util.DataCache;
import util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;

public class SvgaIconLoader {
	private Context context;
	
	private SvgaIconListener listener;
	
	/**
	 * Holds an entry for each animation URL whose download is running. A loadIcon for a URL found
	 * here skips the download, and the entry is removed once downloadFile returns.
	 */
	private HashMap<String, GiftMessage> pendingLoads = new HashMap<>();
	
	public SvgaIconLoader(Context context, SvgaIconListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Maps a URL to its cache path: DataCache's file name for the URL, joined under the cache
	 * directory, then resolved by getCacheFilePath.
	 */
	private String buildCachePath(String url) {
		DataCache dataCache = DataCache.shared;
		String urlFileName = dataCache.getUrlFileName(url);
		
		String filePath =
				StorageUtil.contextProvider.getCacheDirPath() + "/" + urlFileName;
		return dataCache.getCacheFilePath(filePath);
	}
	
	/**
	 * Bytes of four or fewer, a null listener or a null context end the call without any callback.
	 */
	private void decodeSvga(byte[] bytes, final GiftMessage gift,
													final boolean local) {
		if (bytes == null || bytes.length <= 4) {
			return;
		}
		
		if (listener == null) {
			return;
		}
		
		if (context == null) {
			return;
		}
		
		SvgaParser2 parser = new SvgaParser2(context);
		parser.getOptions().setEnabled(false);
		
		if (bytes.length > 4) {
			InputStream inputStream = new ByteArrayInputStream(bytes);
			parser.parse(inputStream, gift.getGiftId(),
							new SvgaParser2.LoadCallback() {
								@Override
								public void onComplete(SvgaVideoItem model) {
									SvgaDrawable drawable =
													new SvgaDrawable(model);
									// A null model stops here, so neither LiveManager nor the
									// listener is told.
									if (model == null) {
										return;
									}
									
									LiveManager.getInstance()
													.onSongInfo(gift.getGiftId(),
																	drawable);
									HeroApplication.postToMainThread(() -> {
										notifyDecoded(drawable, gift, local);
									});
								}
								
								// Deleting the cached file makes the next loadIcon download it
								// again instead of re-parsing the same bytes.
								@Override
								public void onError() {
									String filePath =
													buildCachePath(
																	gift.getGiftAnimDataUrl());
									DataCache.shared
													.clearDir(filePath, true);
									Logger.getInstance().log(
													"解析失败");
								}
							},
							true, null, null);
			
		}
	}
	
	private void notifyDecoded(SvgaDrawable drawable, final GiftMessage gift,
														 final boolean local) {
		if (listener != null) {
			listener.onSvgaDecoded(drawable, gift, local);
		}
	}
	
	public void loadIcon(final GiftMessage gift, final boolean local) {
		try {
			String cachePath = buildCachePath(gift.getGiftAnimDataUrl());
			long lastVer = gift.getGiftAnimVersion();
			// A missing stored version reads as 1. For example, a gift at version 3 with nothing
			// stored compares 3 with 1, so its cached file is deleted before use.
			long cacheVer = Prefs.read(
							"KURO_SVGA_ICON_VERSION" + gift.getGiftId(), 1);
			
			// 下载目录清理
			boolean needClean = (!(lastVer == cacheVer));
			if (needClean) {
				DataCache.shared.clearDir(cachePath, true);
			}
			
			boolean hasCache =
							DataCache.shared.exists(cachePath);
			if (hasCache) {
				byte[] bytes = DataCache.shared
								.readDecryptedBytes(cachePath);
				// A cached file of four bytes or fewer is removed, and the method falls through to
				// the download.
				if (bytes != null && bytes.length > 4) {
					decodeSvga(bytes, gift, local);
					return;
				} else {
					DataCache.shared.clearDir(cachePath, true);
				}
			}
			
			if (listener != null) {
				listener.onSvgaLoadStart(gift, local);
			}
			GiftMessage loadMsg = pendingLoads.get(gift.getGiftAnimDataUrl());
			boolean needLoading = (loadMsg == null || !loadMsg.getGiftAnimDataUrl().equals(
							gift.getGiftAnimDataUrl()));
			if (needLoading) {
				pendingLoads.put(gift.getGiftAnimDataUrl(), gift);
				
				// A successful download only stores the file and its version and decodes nothing.
				// The drawable arrives on a later loadIcon call that finds the cache.
				boolean success =
								DataCache.shared.downloadFile(gift.getGiftAnimDataUrl(),
												cachePath);
				if (success) {
					Prefs.write(
									"KURO_SVGA_ICON_VERSION" + gift.getGiftId(),
									gift.getGiftAnimVersion());
					Logger.getInstance()
									.log("SVGA下载完成 " + gift.getGiftId());
				}
				pendingLoads.remove(gift.getGiftAnimDataUrl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
