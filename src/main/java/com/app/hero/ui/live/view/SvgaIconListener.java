/*
 * Callbacks from SvgaIconLoader: one when a download is about to begin, one when a gift animation
 * is decoded.
 */
package com.app.hero.ui.live.view;

import app.gift2.GiftMessage;

import svga.SvgaDrawable;

public interface SvgaIconListener {
	void onSvgaLoadStart(GiftMessage gift, boolean local);
	
	void onSvgaDecoded(SvgaDrawable drawable, GiftMessage gift, boolean local);
}
