/*
 * Lets the user pick a report reason from an action menu, then opens the report input screen with
 * the details stored earlier. setReportInfo must be called before a reason is picked; without a
 * target id, the pick is dropped silently. The report type decides which stored fields go into the
 * ReportInfo.
 */
package app.dialog;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.talentspace.ReportInputActivity;

import java.util.ArrayList;

import menu.MenuItem;
import app.common.ReportInfo;

//举报帮助类
public class ReportHelper {
	private Activity activity = null;
	private int reportType = 1;
	private int reportSubType = 1;
	private String targetId = null;
	private String reporterName = null;
	private String reportedName = null;
	private String roomName = null;
	private String sourceTag = null;
	private String extraTag = null;
	
	public ReportHelper(Activity activity) {
		this.activity = activity;
	}

	private String[] getReasons() {
		String[] reasons = new String[] {
				HeroApplication.getInstance().getResources().getString(R.string.home_personal_attack),
				HeroApplication.getInstance().getResources().getString(R.string.sensitive_message),
				HeroApplication.getInstance().getResources().getString(R.string.malice_noisy),
				HeroApplication.getInstance().getResources().getString(R.string.pu_ad),
				HeroApplication.getInstance().getResources().getString(R.string.other) };
		return reasons;
	}
	
	// 举报理由序号转为上报类型码
	private int mapReasonCode(int index){
		// Indexes 0 to 2 map to codes 1 to 3, index 3 maps to 5 and index 4 maps to 4. Any other
		// index keeps the default of 1.
		int type = 1;
		switch(index){
		case 0:
			type = 1;
			break;
		case 1:
			type = 2;
			break;
		case 2:
			type = 3;
			break;
		case 3:
			type = 5;
			break;
		case 4:
			type = 4;
			break;
		}
		
		return type;
	}
	
	public void showReasonDialog() {
		ActionMenu dialog = new ActionMenu(activity, null);
		final String[] reasons = getReasons();
		ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
		for (int i = 0; i < reasons.length; i++) {
			MenuItem item = new MenuItem(i, reasons[i]);
			menus.add(item);
		}
		dialog.setMenuItems(menus);
		dialog.setOnItemSelectListener(new ItemSelectListener() {
			@Override
			public void onItemSelected(int id) {
				// Menu ids equal the reason indexes, so only ids below the reason count lead to a
				// report.
				if(id < reasons.length){
					submitReport(reasons[id], id);
				}
			}
		});
		dialog.show();
	}

	private void submitReport(String reason, int reasonType) {
		if(targetId == null){
			return;
		}
		ReportInfo info = null;
		// Type 1 sends the mapped reason code with the room and "0" for both names. Type 3 sends
		// the stored sub-type with the room and both names. Any other type does the same as type 3
		// but sends "0" for the room.
		if(reportType == 1){
			info = new ReportInfo(targetId, roomName, mapReasonCode(reasonType),
					null, "0", "0", sourceTag, extraTag);
		}else if(reportType == 3){
			info = new ReportInfo(targetId, roomName, reportSubType,
					null, reporterName, reportedName, sourceTag, "0");
		}else{
			info = new ReportInfo(targetId, "0", reportSubType,
					null, reporterName, reportedName, sourceTag, "0" );
		}
		ReportInputActivity.start(activity, reportType, info, reason);
	}

	public void setReportInfo(String userId, String channelID, int type, int subType, String reporter,
			String reported, String source, String extra) {
		this.targetId = userId;
		this.reporterName = reporter;
		this.reportedName = reported;
		this.reportType = type;
		this.reportSubType = subType;
		this.roomName = channelID;
		this.sourceTag = source;
		this.extraTag = extra;
	}
}
