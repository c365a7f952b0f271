/*
 * Rebuilds the daily sign-in reminder alarms whenever any broadcast arrives. The sign list JSON
 * saved in Prefs supplies a message template, a jump URL, an advance value and a pipe-separated
 * list of hour:minute times. Each time becomes a repeating RTC_WAKEUP alarm that starts
 * SignReminderService. The alarm carries the title, content, jump URL and list index as extras,
 * and the index is also its request code.
 */
package com.app.hero.ui.service;

import app.util.Prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.hero.ui.webview.WebViewController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import model.SignListResult;

/**
 * 开机广播接收器
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	private String timeTemplate = null;
	private String jumpUrl = null;
	private int advanceMinutes = 0;

	/**
	 * 创建闹钟
	 */
	private void scheduleReminders(Context context) {
		cancelReminder(context);
		// Loading must come before the loop, because loadSignReminderList fills timeTemplate,
		// jumpUrl and advanceMinutes as a side effect.
		List<String> timeList = loadSignReminderList();
		try {
			if(timeList != null && timeList.size() > 0) {
				for (int i = 0; i < timeList.size(); i++) {
					try {
						String time = timeList.get(i);
						String content = timeTemplate;
						// For example, the template "Sign in at $time$" with time "08:30" becomes
						// "Sign in at 08:30"; a null template leaves content null.
						if(content != null && content.contains("$time$")) {content = content.replace("$time$", time);}
						String[] hmArray = time.split(":");
						if(hmArray != null && hmArray.length == 2){
							// The list index is the alarm id, so each time gets its own
							// PendingIntent. An entry without exactly one colon is skipped
							// silently, and a non-integer part throws and is logged.
							setDailyAlarm(context, Integer.parseInt(hmArray[0]), Integer.parseInt(hmArray[1]), advanceMinutes, content, i);
						}
					} catch (Exception e) {
						Log.w("BootBroadcastReceiver", "Skipping reminder entry " + i, e);
					}
				}
			}else {
				cancelReminder(context);
			}
		}catch (Exception e) {
			Log.w("BootBroadcastReceiver", "Failed to schedule reminders", e);
		}

	}

	/**
	 * 取消闹钟
	 */
	private void cancelReminder(Context context) {
		Intent i = new Intent(context, SignReminderService.class);
		i.setAction("com.app.hero.ui.service.SignReminderService");
		// Request code 0 with this action and component matches the PendingIntent of the reminder
		// at index 0.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * 从本地加载启动时间
	 */
	private List<String> loadSignReminderList(){
		String infoJson = Prefs.getString("SAVE_SIGN_LIST_JSON", "");
		if(infoJson != null && infoJson.trim().length() > 0) {
			SignListResult result = WebViewController.parseBasicInfo(infoJson);
			timeTemplate = result.template;
			jumpUrl = result.signUrl;
			advanceMinutes = result.advanceMinutes;
			String jsonTimeList = result.timeList;
			if(jsonTimeList != null && jsonTimeList.trim().length() > 0 ) {
				// For example, "08:30|20:00" splits into two entries.
				String[] timeArray = jsonTimeList.split("\\|");
				if(timeArray != null) {
					return Arrays.asList(timeArray);
				}
			}
		}
		return null;
	}

	private void setDailyAlarm(Context context, int hour, int minute, int advanceMinutes, String content, int id) {
		Intent i = new Intent(context, SignReminderService.class);
		i.setAction("com.app.hero.ui.service.SignReminderService");
		i.putExtra("title", "K歌达人");
		i.putExtra("content", content);
		i.putExtra("jumpUrl", jumpUrl);
		i.putExtra("id", id);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id,
		// so rescheduling updates its content and jump URL.
		PendingIntent pendingIntent = PendingIntent.getService(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 获取系统当前时间
		long nowTime = System.currentTimeMillis();

		// 设置成默认时区
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(nowTime);
		date.setTimeZone(TimeZone.getDefault());
		
		// 设置提醒时间
		date.set(Calendar.HOUR_OF_DAY, hour);
		date.set(Calendar.MINUTE, minute);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		// The advance is saved in seconds, as WebViewOfUserAgreementActivity reads it too.
		date.add(Calendar.MINUTE, - advanceMinutes / 60);
		// For example, 08:30 with an advance of 600 gives 600 / 60 = 10 minutes, so the alarm is
		// set for 08:20; integer division makes 90 give 1 minute.
		long triggerTime = date.getTimeInMillis();

		// If 08:20 has already passed today, the first alarm moves to 08:20 tomorrow; a time
		// exactly equal to now is kept for today.
		if(nowTime > triggerTime){
			date.add(Calendar.DAY_OF_MONTH, 1);
		}

		// 天天提醒
		am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), (1000 * 60 * 60 * 24), pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		scheduleReminders(context);
	}
}
