package model;

import danmaku.DanmakuSource;

/**
 * One barrage (bullet comment) on a work: its text and where in the work it shows, plus the
 * danmaku made for it while it is on screen.
 */
public class BarrageItem {
    public String id;
    public String text;
    public String recordText;
    public String detail;
    public String extra;
    /** Position in the work, in ms. */
    public long position;
    public int flag;
    public DanmakuSource danmaku;
}
