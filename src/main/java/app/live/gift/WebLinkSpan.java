/*
 * Clickable span, drawn red without an underline, that opens the gift's detail URL in the in-app
 * web view activity.
 */
package app.live.gift;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import giftpack.GiftOwnership;

/**
 * 点击跳转web
 */
public class WebLinkSpan extends ClickableSpan implements View.OnClickListener {

    private GiftOwnership giftBean;

    public WebLinkSpan(GiftOwnership giftBean) {
        this.giftBean = giftBean;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#FF0000"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View v) {
        // A null, empty or whitespace-only URL makes the click do nothing.
        if (giftBean != null && giftBean.getDetailUrl() != null && giftBean.getDetailUrl().trim().length() > 0) {
            // The activity on top of ActivityStack launches the page; the untrimmed URL goes in
            // key_url and 0 goes in key_ui_type.
            Activity activity = ActivityStack.getInstance().getTopActivity();
            Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", giftBean.getDetailUrl());
            intent.putExtra("key_ui_type", 0);
            activity.startActivity(intent);
        }
    }
}
