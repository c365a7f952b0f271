package app.common;

import java.io.Serializable;

/**
 * One report as built by ReportHelper and handed to ReportInputActivity in its intent: the target
 * user or room, the reason code, and the text typed in (content), which the apis send.
 */
public class ReportInfo implements Serializable {
	private String userId;
	private String roomId;
	private int type;
	private String content;
	private String reporterName;
	private String reportedUserId;
	private String recordId;
	private String extra;

	public ReportInfo(String userId, String roomId, int type, String content, String reporterName,
			String reportedUserId, String recordId, String extra) {
		this.userId = userId;
		this.roomId = roomId;
		this.type = type;
		this.content = content;
		this.reporterName = reporterName;
		this.reportedUserId = reportedUserId;
		this.recordId = recordId;
		this.extra = extra;
	}

	public String getUserId() {
		return userId;
	}

	// A room report (ReportHelper type 2, sent by RoomApi.reportRoom) has "0" in the second slot and
	// carries the room in the fifth, the family in the sixth ("0" when there is none).
	public String getRoomId() {
		return reporterName;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	// The reason sent with a complaint is the text the user typed.
	public String getReason() {
		return content;
	}

	public String getReporterName() {
		return reporterName;
	}

	public String getReportedUserId() {
		return reportedUserId;
	}

	// A work report (ReportHelper type 3, from the player) carries the work in the second slot.
	public String getRecordId() {
		return roomId;
	}

	public String getExtra() {
		return extra;
	}

	public String getFamilyId() {
		return reportedUserId;
	}
}
