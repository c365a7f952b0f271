/*
 * Serializable fan entry as FansAdapter lists it: avatar, display name, level, member count and an
 * optional room number, plus account, id and signature fields.
 */
package app.hero.model;

import java.io.Serializable;

/**
 * 粉丝
 */
public class FanUser implements Serializable
{
    
    private static final long serialVersionUID = 6488005079205779371L;

    /**
     * Public with no accessors; FansAdapter reads it directly and shows the room line only when
     * AppUtilsKt.isNotEmptyValue accepts it. Having no initializer, it starts as null.
     */
    public String roomNumber;
    private String memberId = null;
    private String account = null;
    private String displayName = null;
    private String signature = null;
    @SuppressWarnings("unused")
    private boolean online = false;
    @SuppressWarnings("unused")
    private String region = null;
    @SuppressWarnings("unused")
    private int role = 1;
    private String avatarUrl = null;
    /**
     * Kept as a String and shown after "Lv." without any parsing.
     */
    private String level = null;
    /**
     * Shown with 人 after it in the list row; 0 until set.
     */
    private int memberCount = 0;
    
    public int getMemberCount()
    {
        return memberCount;
    }
    
    public String getAvatarUrl()
    {
        return avatarUrl;
    }
    
    public String getAccount()
    {
        return account;
    }
    
    public String getMemberId()
    {
        return memberId;
    }
    
    public String getLevel()
    {
        return level;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getSignature()
    {
        return signature;
    }

    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setMemberId(String memberId)
    {
        this.memberId = memberId;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    public void setSignature(String signature)
    {
        this.signature = signature;
    }
}
