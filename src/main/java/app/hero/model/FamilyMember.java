/*
 * Serializable record of one family member as FamilyMemberAdapter shows it. It holds a display
 * name, an avatar, a rank that chooses the header group, a contribution count, and the description
 * and title that form the level line.
 */
package app.hero.model;

import java.io.Serializable;

public class FamilyMember implements Serializable
{
    
    /**
     * Fixed serialization id, which Java compares when a stored member is read back.
     */
    private static final long serialVersionUID = 1174295378183831410L;

    private String nickname = null;
    private String displayName = null;
    private String avatarUrl = null;
    /**
     * Defaults to "1" and has only a setter; it is separate from rank.
     */
    @SuppressWarnings("unused")
    private String position = "1";
    @SuppressWarnings("unused")
    private String description = null;
    @SuppressWarnings("unused")
    private String title = null;
    /**
     * Defaults to 1, so a member whose rank is never set falls under the creator header.
     * getRoleTip maps 1, 2 and every other value to three titles.
     */
    private int rank = 1;
    @SuppressWarnings("unused")
    private int contribution = 0;
    
    public int getContribution()
    {
        return contribution;
    }
    
    public String getAvatarUrl()
    {
        return avatarUrl;
    }
    
    public int getRank()
    {
        return rank;
    }
    
    public String getNickname()
    {
        return nickname;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getTitle()
    {
        return title;
    }

    public void setContribution(int contribution)
    {
        this.contribution = contribution;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }
    
    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }
    
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
}
