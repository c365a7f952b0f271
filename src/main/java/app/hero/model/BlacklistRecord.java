/*
 * Holds one blacklist entry and turns it into a coloured sentence for display. buildDescription
 * joins the date, a localized prefix, the target's name and a localized suffix, then colours the
 * date and the name with two spans.
 */
package app.hero.model;

import app.util.AppUtils;
import app.util.TextLayout;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.app.hero.ui.R;

public class BlacklistRecord
{
    
    @SuppressWarnings("unused")
    private String operatorId;
    
    @SuppressWarnings("unused")
    private String operatorName;
    
    @SuppressWarnings("unused")
    private String targetName;
    
    @SuppressWarnings("unused")
    private String date;
    
    @SuppressWarnings("unused")
    private int action;
    
    /**
     * Returns null unless both date and targetName pass TextLayout.isNotBlank. The span positions
     * are computed from lengths and assume that concat joins the parts in order with nothing
     * added. Example: a 10-character date, 3-character prefix, 4-character name and 5-character
     * suffix give 23 characters; the date span is 0 to 10 and the name span 14 to 18.
     */
    public SpannableString buildDescription()
    {
        if (TextLayout.isNotBlank(date) && TextLayout.isNotBlank(targetName))
        {
            String tip1 = AppUtils.getStringRes(R.string.family_blacklist_item_add_1);
            String tip2 = AppUtils.getStringRes(R.string.family_blacklist_item_add_2);
            String content = TextLayout.concat(date, " ", tip1, targetName, tip2);
            
            SpannableString spannable = new SpannableString(content);
            
            // 设置文本颜色
            ForegroundColorSpan dateColorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.family_blacklist_item_date));
            spannable.setSpan(dateColorSpan, 0, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(AppUtils.getColorCompat(R.color.family_blacklist_item_user_name));
            // start skips the date, the single space and the prefix; end removes the suffix length
            // from the total.
            int start = date.length() + 1 + tip1.length();
            int end = content.length() - tip2.length();
            spannable.setSpan(nameColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        else
        {
            return null;
        }
    }
    
    public String getOperatorId()
    {
        return operatorId;
    }
    
    public String getOperatorName()
    {
        return operatorName;
    }
    
    public int getAction()
    {
        return action;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setOperatorId(String operatorId)
    {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName)
    {
        this.operatorName = operatorName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }


    public void setAction(int action)
    {
        this.action = action;
    }
}
