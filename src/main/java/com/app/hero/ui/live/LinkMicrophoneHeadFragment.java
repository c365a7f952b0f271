/*
 * Renders the link-mic header of a live room from a FriendInfo snapshot and a link-open flag taken
 * from the fragment arguments. setFriendInfo derives the linking, enabled, own-room and joined
 * flags, then refreshHeadView uses them to pick one of four panels through showOnly and fill the
 * count texts. Panels come from the fragment's view, but the count texts, their layout and the
 * alert text are looked up in the host activity's layout. refreshHeadView does nothing until
 * initViews has stored enableLayout. Clicks are forwarded to the host activity as
 * LinkMicrophoneListener.
 */
package com.app.hero.ui.live;

import app.util.AppUtils;
import util.Logger;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.chorus.download.UserSession;

import app.gift2.FriendInfo;

public class LinkMicrophoneHeadFragment extends Fragment {

	private FriendInfo friendInfo = null;
	private LinkMicrophoneListener listener;

	// 是否正在连麦
	private boolean isLinking = false;
	// 是否可以连麦
	private boolean isEnableLinkMicrophone = false;
	// 是否自己的房间
	private boolean isOwnRoom = false;
	// 自己是否已经上麦
	private boolean isJoinedMicrophone = false;

	private List<LinearLayout> micLayouts = null;
	private TextView userNumText, allNumText;
	// 是否开启连麦功能
	private boolean isLinkOpen = true;
	private TextView noUserText;

	// UI
	private LinearLayout enableLayout, noEnableLayout, versionTooLowLayout, noLiveLayout, letMeSingLayout, userLayout,
			userNumLayout;
	private TextView alertText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement LinkMicrophoneListener, or this cast throws
		// ClassCastException.
		listener = (LinkMicrophoneListener) getActivity();
		friendInfo = (FriendInfo) getArguments().getSerializable("KEY_INFO");
		micLayouts = new ArrayList<LinearLayout>();
		// Only a starting value: any non-null info given to setFriendInfo overwrites it with
		// info.isLinkOpen().
		isLinkOpen = getArguments().getBoolean("KEY_OBJECT");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.live_room_title_head, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		enableLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_enable);
		noEnableLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_no_enable);
		versionTooLowLayout = (LinearLayout) v.findViewById(R.id.link_microphone_version_too_low);
		noLiveLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_no_live);
		letMeSingLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_let_me_sing);
		userLayout = (LinearLayout) v.findViewById(R.id.link_microphone_head_user);
		noUserText = (TextView) v.findViewById(R.id.link_microphone_head_no_user);
		// Only these four panels take part in showOnly; userLayout and letMeSingLayout are
		// switched separately.
		micLayouts.add(noEnableLayout);
		micLayouts.add(versionTooLowLayout);
		micLayouts.add(noLiveLayout);
		micLayouts.add(enableLayout);
		// Found in the activity's view tree, so they exist only if the activity layout holds these
		// ids; later code checks some of them for null.
		userNumText = (TextView) getActivity().findViewById(R.id.link_microphone_head_user_num);
		allNumText = (TextView) getActivity().findViewById(R.id.link_microphone_head_all_num);
		userNumLayout = (LinearLayout) getActivity().findViewById(R.id.link_microphone_head_user_layout);
		// 提示信息
		alertText = (TextView) getActivity().findViewById(R.id.lmAlert);

		// With non-null info this already refreshes once and the next line refreshes again; with
		// null info, the next line is what shows the no-live panel and wires its click to
		// onMicClick.
		setFriendInfo(friendInfo);
		refreshHeadView();
	}

	private void refresh() {
		refreshHeadView();
	}

	private void refreshHeadView() {
		// Guards calls made before onCreateView; flags set earlier are only drawn at the next
		// refresh.
		if (enableLayout == null) {
			return;
		}
		getActivity();

		// 是否有麦上用户, false沒有麥上用戶,true有麥上用戶
		boolean hasMicUsers = false;

		// 检测麦上用户
		if (friendInfo != null && friendInfo.getMicList() != null && friendInfo.getMicList().size() > 0) {
			// Only micList decides this flag, which later chooses whether the owner's text shows
			// the singer mic count or 0.
			hasMicUsers = true;
		}

		// 正在连麦
		if (isLinking) {
			Logger.kLog("kFriendInfo.songType    "+friendInfo.getSongType()+"       isEnableLinkMicrophone      "+isEnableLinkMicrophone);
			if (isEnableLinkMicrophone) {
				showOnly(enableLayout);
				if (isLinkOpen) {
					// 自己的房间或者自己已经上麦了才可以看到用户列表
					if (isOwnRoom || isJoinedMicrophone) {
						userLayout.setVisibility(View.VISIBLE);
  						// A joined user sees the list without the empty hint; an owner who has not
  						// joined sees the no-users text.
  						if (isJoinedMicrophone){
  							noUserText.setVisibility(View.GONE);
  						}else{
							// 暂无连麦用户
							noUserText.setVisibility(View.VISIBLE);
							noUserText.setText(R.string.live_room_link_microphone_no_users);
						}
					} else {
						// 不是房主，并且没有上麦，不显示连麦用户列表
						userLayout.setVisibility(View.GONE);
					}
				} else {
					if (!isOwnRoom) {// 不是房主，不显示连麦列表
						if (friendInfo.isVersionTooLow()) {
							showOnly(versionTooLowLayout);
						} else {
							showOnly(enableLayout);
						}
						// Hiding enableLayout right after showOnly means a viewer with a supported
						// version ends with all four panels hidden, while a too-old version leaves
						// only versionTooLowLayout visible.
						enableLayout.setVisibility(View.GONE);
						noLiveLayout.setVisibility(View.GONE);
					} else {// 房主未点击连麦设置,让房主点击连麦设置
						// userLayout is not in micLayouts, so showOnly hides all four panels and
						// leaves userLayout's own visibility unchanged.
						showOnly(userLayout);
						noUserText.setVisibility(View.VISIBLE);
						noUserText.setText(R.string.link_microphone_singerunsetup);
					}
				}

			} else {
				// 不能连麦，隐藏连麦人数和提示
				if (userNumLayout != null)
					userNumLayout.setVisibility(View.GONE);

				if (userNumText != null)
					userNumText.setVisibility(View.GONE);

				if (allNumText != null)
					allNumText.setVisibility(View.GONE);

				if (alertText != null)
					alertText.setVisibility(View.GONE);

				// Same net effect as the viewer branch above: only the version panel can stay
				// visible.
				if (friendInfo.isVersionTooLow()) {
					showOnly(versionTooLowLayout);
				} else {
					showOnly(enableLayout);
				}

				enableLayout.setVisibility(View.GONE);
				noLiveLayout.setVisibility(View.GONE);

			}
		} else {
			// With no singer, the no-live panel shows and its button forwards to the listener.
			showOnly(noLiveLayout);
			letMeSingLayout.setOnClickListener(v -> {
				onMicClick(v);
			});
		}

		// This second pass only sets the count and alert texts, independent of which panel was
		// chosen above.
		if (isEnableLinkMicrophone) {
			if (isLinkOpen) {
				if (isOwnRoom) {
					userNumText.setVisibility(View.GONE);
					allNumText.setVisibility(View.VISIBLE);
					alertText.setVisibility(View.VISIBLE);
					// 房间有用户上麦
					if (hasMicUsers) {
						// Worked example: 3 entries in userList, micCount 2 and 1 entry in
						// singerMicList format as (3, 2, 1); a null list counts as 0.
						String ss = String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_all_num),
								(friendInfo.getUserList() == null ? 0 : friendInfo.getUserList().size()),
								friendInfo.getMicCount(),
								(friendInfo.getSingerMicList() == null ? 0 : friendInfo.getSingerMicList().size()));
						allNumText.setText(ss);
						noUserText.setVisibility(View.GONE);
					} else {// 房主进入房间，房间没有用户上麦
						if (friendInfo == null) {
							allNumText.setText(
									String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_all_num), 0, 0, 0));
						} else {
							// Without mic users the third value is always 0, whatever
							// singerMicList holds.
							String ss = String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_all_num),
									(friendInfo.getUserList() == null ? 0 : friendInfo.getUserList().size()),
									friendInfo.getMicCount(), 0);
							allNumText.setText(ss);
						}
					}
				} else {
					// Viewers get the two-value user-num text instead of the owner's three-value
					// text.
					alertText.setVisibility(View.VISIBLE);
					userNumText.setVisibility(View.VISIBLE);
					allNumText.setVisibility(View.GONE);
					if (friendInfo == null) {
						String s = String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_user_num), 0, 0);
						userNumText.setText(s);
					} else {
						String s = String.format(AppUtils.getStringRes(R.string.live_room_link_microphone_user_num),
								(friendInfo.getUserList() == null ? 0 : friendInfo.getUserList().size()),
								friendInfo.getMicCount());
						userNumText.setText(s);
					}

				}
			} else {
				// 没有开启连麦
				userNumText.setVisibility(View.GONE);
				allNumText.setVisibility(View.GONE);
			}

		} else {
			userNumLayout.setVisibility(View.GONE);
			if (alertText != null)
				alertText.setVisibility(View.GONE);
		}
	}

	/**
	 * Matches by reference; passing a layout outside micLayouts hides all four.
	 */
	private void showOnly(LinearLayout layout) {
		for (int i = 0; i < micLayouts.size(); i++) {
			if (micLayouts.get(i) == layout) {
				micLayouts.get(i).setVisibility(View.VISIBLE);
			} else {
				micLayouts.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With null info, the no-live panel is shown directly and refresh is skipped. When there is no
	 * singer, friendInfo is replaced and the enable, owner and mic flags are cleared.
	 */
	public void setFriendInfo(FriendInfo info) {
		if (info == null) {
			if (noEnableLayout != null) {
				noEnableLayout.setVisibility(View.GONE);
			}
			if (versionTooLowLayout != null) {
				versionTooLowLayout.setVisibility(View.GONE);
			}
			if (enableLayout != null) {
				enableLayout.setVisibility(View.GONE);
			}
			if (noLiveLayout != null) {
				noLiveLayout.setVisibility(View.VISIBLE);
			}
			if (letMeSingLayout != null) {
				letMeSingLayout.setOnClickListener(v -> {
					onSingerClick(v);
				});
			}
			return;
		}
		// 如果有主持人代表正在连麦
		isLinking = info.getSingerId() != null && !info.getSingerId().isEmpty() && !info.getSingerId().equals("0");
		isLinkOpen = info.isLinkOpen();

		if (isLinking) {
			// Example: micCount 2, linkMode 0 and songType 1 give true; micCount 0, linkMode 1 or
			// songType 5 each give false.
			isEnableLinkMicrophone = info.getMicCount() > 0 && info.getLinkMode() != 1 && info.getSongType() != 5;
			friendInfo = info;
			String kUserId = UserSession.getInstance().getUserId();
			// Own room when the singer id equals the session user's id.
			isOwnRoom = info.getSingerId().equals(kUserId);
			isJoinedMicrophone = info.isInMicList(kUserId);
			// A non-owner found only in the user list is also treated as joined, which lets them
			// see the user list.
			if (!isOwnRoom && !isJoinedMicrophone) {
				isJoinedMicrophone = info.isInUserList(kUserId);
			}
		} else {
			isEnableLinkMicrophone = false;
			friendInfo = info;
			isOwnRoom = false;
			isJoinedMicrophone = false;
		}
		// friendInfo is replaced in both branches before refreshing; the null-info path above
		// keeps the previous friendInfo.
		refresh();
	}

	/**
	 * The keys here must match the ones onCreate reads.
	 */
	public static LinkMicrophoneHeadFragment newInstance(FriendInfo info, boolean isOpen) {
		LinkMicrophoneHeadFragment fragment = new LinkMicrophoneHeadFragment();
		Bundle args = new Bundle();
		args.putSerializable("KEY_INFO", info);
		args.putBoolean("KEY_OBJECT", isOpen);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Both click handlers send the same listener call; with no listener the click is ignored.
	 */
	private void onMicClick(View v) {
		if (listener != null) {
			listener.onMicrophoneClick();
		}
	}

	/**
	 * Bound only by the null-info path of setFriendInfo.
	 */
	private void onSingerClick(View v) {
		if (listener != null) {
			listener.onMicrophoneClick();
		}
	}

	public interface LinkMicrophoneListener {
		void onMicrophoneClick();
	}
}
