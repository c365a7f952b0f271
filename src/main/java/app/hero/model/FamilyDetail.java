/*
 * Serializable model of one family. It holds the profile, the viewing user's role and join state,
 * sign-in and level progress, ranking links and penalty data. Most fields are plain getter and
 * setter pairs, but several display getters read fields named for other data, so those setters
 * change two views at once. Only isRoleValid, isManager and canSign compute an answer. Counts such
 * as memberCount are stored apart from the lists they describe and are not kept in step with them.
 */
package app.hero.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyDetail implements Serializable
{
    /**
     * Set through setFamilyId and read back by getFamilyId; unlike the name and icon fields, no
     * other getter reuses it.
     */
    @SuppressWarnings("unused")
    private String familyId = null;
    /**
     * Also returned by getIconUrl, so setOwnerName changes both.
     */
    @SuppressWarnings("unused")
    private String ownerName = null;
    /**
     * Also returned by getName, so setAvatarUrl sets the displayed name as well.
     */
    @SuppressWarnings("unused")
    private String avatarUrl = null;
    @SuppressWarnings("unused")
    private int memberCount = 0;
    /**
     * Starts at "1", so a new object reports level "1" through both getLevel and getVersion before
     * any data is set.
     */
    @SuppressWarnings("unused")
    private String version = "1";
    /**
     * Stored as given, with no unit conversion applied in this class.
     */
    @SuppressWarnings("unused")
    private long createTime = 0;
    @SuppressWarnings("unused")
    private long updateTime = 0;
    /**
     * notice, announcement, bulletin and welcomeText are four separate fields with their own
     * accessors; setting one never fills another.
     */
    @SuppressWarnings("unused")
    private String notice = null;
    @SuppressWarnings("unused")
    private int status = 0;
    /**
     * Also returned by getRoomId, so setIntro changes both.
     */
    @SuppressWarnings("unused")
    private String intro = null;
    @SuppressWarnings("unused")
    private ArrayList<String> tags = null;
    @SuppressWarnings("unused")
    private String categoryName = null;
    /**
     * title and subtitle are independent of getName, which reads avatarUrl instead.
     */
    @SuppressWarnings("unused")
    private String title = null;
    @SuppressWarnings("unused")
    private String subtitle = null;
    @SuppressWarnings("unused")
    private int maxMembers = 0;
    /**
     * Starts at 1, as rankType does, while the other int fields here start at 0.
     */
    @SuppressWarnings("unused")
    private int joinType = 1;
    @SuppressWarnings("unused")
    private String address = null;
    @SuppressWarnings("unused")
    private boolean approvalRequired = false;
    /**
     * Read by isRoleValid; the default 0 makes both isRoleValid and isManager return false.
     */
    @SuppressWarnings("unused")
    private int role = 0;
    @SuppressWarnings("unused")
    private boolean allowChat = false;
    @SuppressWarnings("unused")
    private int score = 0;
    @SuppressWarnings("unused")
    private boolean joined = false;
    /**
     * The pending flag and pendingCount are set separately, and neither is derived from the other.
     */
    @SuppressWarnings("unused")
    private boolean pending = false;
    @SuppressWarnings("unused")
    private String announcement = null;
    @SuppressWarnings("unused")
    private int rankType = 1;
    @SuppressWarnings("unused")
    private int fansCount = 0;
    @SuppressWarnings("unused")
    private int activeCount = 0; // 活跃度
    @SuppressWarnings("unused")
    private int weekPoints = 0;
    @SuppressWarnings("unused")
    private int monthPoints = 0;
    @SuppressWarnings("unused")
    private String bulletin = null;
    /**
     * Stored by reference in setMembers. Its size is independent of memberCount, which is set on
     * its own.
     */
    private ArrayList<FamilyMember> members = null;
    @SuppressWarnings("unused")
    private boolean frozen = false;
    @SuppressWarnings("unused")
    private String draft = null;
    @SuppressWarnings("unused")
    private String welcomeText = null;
    @SuppressWarnings("unused")
    private String inviteCode = null;
    @SuppressWarnings("unused")
    private int pendingCount = 0;
    @SuppressWarnings("unused")
    private String lastMessage = null;
    @SuppressWarnings("unused")
    private String background = null;
    @SuppressWarnings("unused")
    private boolean pinned = false;
    @SuppressWarnings("unused")
    private int contribution = 0;
    
    /**
     * Public fields with no accessors that are read and written directly; both start at -1, not 0.
     */
    public int startIndex = -1;
    public int endIndex = -1;
    public int sortWeight = 0;
    
    /**
     * extra starts as null while extraText and extraDesc start empty, so only extra needs a null
     * check before use.
     */
    public String extra = null;
    public String extraText = "";
    public String extraDesc = "";
    
    private String shareUrl = null;

    /**
     * State of the info screen: closedState 1 when the family is closed to visitors, applyState 1
     * while join requests are open, hideState 2 when the family is hidden (0 shows the switch).
     */
    public int closedState = 0;
    /**
     * All three states start at 0: closed is off, applyState is not 1, and hideState holds the
     * value that shows the switch.
     */
    public int applyState = 0;
    public int hideState = 0;
    /** Shown before a manager steps down. */
    public String stepDownTip = null;

    private String label = null;
    private String summary = null;
    private String headline = null;
    private String coverUrl = null;
    private int oilCount = 0;
    private String oilUrl = null;
    /**
     * The cost and the flag are stored independently; setPopularized does not check the cost.
     */
    private int popularizeCost = 0;
    private boolean popularized = false;
    /**
     * A new object has a countdown of 0 but signEnabled false, so canSign stays false until
     * setSignEnabled(true) is called.
     */
    private int signCountdown = 0;
    private boolean signEnabled = false;
    private String levelText = null;
    /**
     * Stored as given; nothing here compares the progress with levelMax or clamps it.
     */
    private int levelProgress = 0;
    private int levelMax = 0;
    /**
     * Separate from maxMembers; setting one leaves the other unchanged.
     */
    private int memberLimit = 0;
    private int liveRoomCount = 0;
    private String rankText = null;
    private String rankUrl = null;
    /**
     * The amount and the currency code are set separately, and the amount has no unit without the
     * code.
     */
    private int penaltyAmount = 0;
    private int penaltyCurrency = 0;

    /** The family's name; kept in avatarUrl, as the family lists show it. */
    public String getName()
    {
        return avatarUrl;
    }

    /** The family's badge image; kept in ownerName, as the family lists load it. */
    public String getIconUrl()
    {
        return ownerName;
    }

    /** The family's room number; kept in intro, as the family lists show it. */
    public String getRoomId()
    {
        return intro;
    }

    /** The family's level; kept in version, as the family lists show it ("Lv." + version). */
    public String getLevel()
    {
        return version;
    }

    /** Owners and managers (roles 1 and 2). */
    public boolean isManager()
    {
        return isRoleValid();
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setHeadline(String headline)
    {
        this.headline = headline;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public int getOilCount()
    {
        return oilCount;
    }

    public void setOilCount(int oilCount)
    {
        this.oilCount = oilCount;
    }

    public String getOilUrl()
    {
        return oilUrl;
    }

    public void setOilUrl(String oilUrl)
    {
        this.oilUrl = oilUrl;
    }

    public int getPopularizeCost()
    {
        return popularizeCost;
    }

    public void setPopularizeCost(int popularizeCost)
    {
        this.popularizeCost = popularizeCost;
    }

    public boolean isPopularized()
    {
        return popularized;
    }

    public void setPopularized(boolean popularized)
    {
        this.popularized = popularized;
    }

    /** Seconds until the next daily sign-in. */
    public int getSignCountdown()
    {
        return signCountdown;
    }

    public void setSignCountdown(int signCountdown)
    {
        this.signCountdown = signCountdown;
    }

    public void setSignEnabled(boolean signEnabled)
    {
        this.signEnabled = signEnabled;
    }

    /** Sign-in is open and its countdown has run out. */
    public boolean canSign()
    {
        // Example: enabled with 30 seconds left gives false, enabled with a count of 0 or less
        // gives true, and disabled gives false whatever the count.
        return signEnabled && signCountdown <= 0;
    }

    public String getLevelText()
    {
        return levelText;
    }

    public void setLevelText(String levelText)
    {
        this.levelText = levelText;
    }

    public int getLevelProgress()
    {
        return levelProgress;
    }

    public void setLevelProgress(int levelProgress)
    {
        this.levelProgress = levelProgress;
    }

    public int getLevelMax()
    {
        return levelMax;
    }

    public void setLevelMax(int levelMax)
    {
        this.levelMax = levelMax;
    }

    public int getMemberLimit()
    {
        return memberLimit;
    }

    public void setMemberLimit(int memberLimit)
    {
        this.memberLimit = memberLimit;
    }

    public int getLiveRoomCount()
    {
        return liveRoomCount;
    }

    public void setLiveRoomCount(int liveRoomCount)
    {
        this.liveRoomCount = liveRoomCount;
    }

    public String getRankText()
    {
        return rankText;
    }

    public void setRankText(String rankText)
    {
        this.rankText = rankText;
    }

    public String getRankUrl()
    {
        return rankUrl;
    }

    public void setRankUrl(String rankUrl)
    {
        this.rankUrl = rankUrl;
    }

    /** What leaving or dissolving costs, in the currency getCurrencyName names. */
    public int getPenaltyAmount()
    {
        return penaltyAmount;
    }

    public void setPenaltyAmount(int penaltyAmount)
    {
        this.penaltyAmount = penaltyAmount;
    }

    public int getPenaltyCurrency()
    {
        // An int code returned as stored; this class maps it to no name.
        return penaltyCurrency;
    }

    public void setPenaltyCurrency(int penaltyCurrency)
    {
        this.penaltyCurrency = penaltyCurrency;
    }
    
    public String getNotice()
    {
        return notice;
    }
    
    public int getContribution()
    {
        return contribution;
    }
    
    public int getRankType()
    {
        return rankType;
    }
    
    public int getRole()
    {
        return role;
    }
    
    public boolean getJoined()
    {
        return joined;
    }
    
    public boolean getFrozen()
    {
        return frozen;
    }
    
    public boolean isRoleValid()
    {
        // True only for 1 and 2; a role of 0, 3 or any negative number returns false. isManager
        // returns the same answer.
        if (role > 0 && role < 3)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean getPending()
    {
        return pending;
    }
    
    public void setWelcomeText(String welcomeText)
    {
        this.welcomeText = welcomeText;
    }
    
    public void setJoined(boolean jd)
    {
        joined = jd;
    }
    
    public void setBulletin(String bulletin)
    {
        this.bulletin = bulletin;
    }
    
    public void setScore(int score)
    {
        this.score = score;
    }
    
    public void setApprovalRequired(boolean approvalRequired)
    {
        this.approvalRequired = approvalRequired;
    }
    
    public void setFansCount(int fansCount)
    {
        this.fansCount = fansCount;
    }
    
    public void setActiveCount(int activeCount)
    {
        this.activeCount = activeCount;
    }
    
    public void setJoinType(int joinType)
    {
        this.joinType = joinType;
    }
    
    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setBackground(String background)
    {
        this.background = background;
    }
    
    public void setMaxMembers(int maxMembers)
    {
        this.maxMembers = maxMembers;
    }
    
    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }
    
    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }
    
    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }
    
    public void setAllowChat(boolean allowChat)
    {
        this.allowChat = allowChat;
    }
    
    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }
    
    public void setTags(ArrayList<String> tags)
    {
        this.tags = tags;
    }
    
    public String getWelcomeText()
    {
        return welcomeText;
    }
    
    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
    }

    public String getBulletin()
    {
        return bulletin;
    }

    public void setFamilyId(String familyId)
    {
        this.familyId = familyId;
    }

    public int getFansCount()
    {
        return fansCount;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public int getActiveCount()
    {
        return activeCount;
    }

    public void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
    }

    public int getJoinType()
    {
        return joinType;
    }

    public void setWeekPoints(int weekPoints)
    {
        this.weekPoints = weekPoints;
    }

    public String getTitle()
    {
        return title;
    }

    public void setMonthPoints(int monthPoints)
    {
        this.monthPoints = monthPoints;
    }

    public String getBackground()
    {
        return background;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public int getMaxMembers()
    {
        return maxMembers;
    }

    public void setPendingCount(int pendingCount)
    {
        this.pendingCount = pendingCount;
    }

    public String getInviteCode()
    {
        return inviteCode;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }


    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setLastMessage(String lastMessage)
    {
        this.lastMessage = lastMessage;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setMembers(ArrayList<FamilyMember> members)
    {
        // Keeps the caller's list itself, so later edits to that list show through getMembers.
        this.members = members;
    }

    public ArrayList<String> getTags()
    {
        return tags;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String getOwnerName()
    {
        return ownerName;
    }


    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getFamilyId()
    {
        return familyId;
    }


    public void setMemberCount(int memberCount)
    {
        // Does not touch the members list; if the list changes, this count has to be set
        // separately.
        this.memberCount = memberCount;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setDraft(String draft)
    {
        this.draft = draft;
    }

    public String getVersion()
    {
        return version;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public int getPendingCount()
    {
        return pendingCount;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public String getLastMessage()
    {
        return lastMessage;
    }

    public void setAnnouncement(String announcement)
    {
        this.announcement = announcement;
    }

    public ArrayList<FamilyMember> getMembers()
    {
        return members;
    }

    public void setNotice(String notice)
    {
        this.notice = notice;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setContribution(int contribution)
    {
        this.contribution = contribution;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setRankType(int rankType)
    {
        this.rankType = rankType;
    }

    public int getMemberCount()
    {
        return memberCount;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public String getAddress()
    {
        return address;
    }

    public int getStatus()
    {
        return status;
    }

    public String getAnnouncement()
    {
        return announcement;
    }

    /** The family's hot tags, comma separated. */
    private String hotTag = null;

    /**
     * Returned as one string; it is not split here and is separate from the tags list.
     */
    public String getHotTag()
    {
        return hotTag;
    }

    public void setHotTag(String hotTag)
    {
        this.hotTag = hotTag;
    }
}
