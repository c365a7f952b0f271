/*
 * Serializable invite record: a code and URL with getters, plus validity days and a use limit that
 * have only setters.
 */
package app.hero.model;

import java.io.Serializable;

public class InviteInfo implements Serializable
{
    /**
     * Fixed serialization id, checked when a stored invite is read back.
     */
    private static final long serialVersionUID = -7622622706330823462L;
    
    private String inviteCode = null;
    @SuppressWarnings("unused")
    private int validDays = 0;
    @SuppressWarnings("unused")
    private int maxUses = 0;
    private String inviteUrl = null;
    
    public InviteInfo()
    {
    
    }
    
    public String getInviteUrl()
    {
        return inviteUrl;
    }
    
    public String getInviteCode()
    {
        return inviteCode;
    }

    public void setInviteUrl(String inviteUrl)
    {
        this.inviteUrl = inviteUrl;
    }


    public void setMaxUses(int maxUses)
    {
        this.maxUses = maxUses;
    }

    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    public void setValidDays(int validDays)
    {
        this.validDays = validDays;
    }
}
