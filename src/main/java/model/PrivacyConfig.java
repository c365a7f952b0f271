/*
 * Keeps a user's notification and privacy switches in one 13-slot int array, alongside chat
 * options, a mode and the reminder sound and vibration flags. Several accessor families reach the
 * array through fixed indexes: itemN, notifySwitch(N+1), the named switches and the privacy
 * getters. A write under one name is therefore seen under every other name for that slot. copy()
 * gives an independent instance to edit, and the 13-argument constructor fills all slots at once
 * in index order.
 */
package model;

public class PrivacyConfig {
    /**
     * These public fields sit outside the switches array and are read and written directly; copy()
     * carries each of them over.
     */
    public String pendingChatOption;
    public String chatOption;
    public int noSeeCount;
    public int optionB;
    public String optionC;
    private int mode;
    // The 13 switches as stored and sent: item0..item10 are the same slots as
    // notifySwitch1..notifySwitch11; the screen's item ids 1..6 name switches 1..6, the privacy
    // settings (VIP, present, reward, custom show, buy mode) 7..11, which setPush sends with them;
    // the car prompt and effect 12 and 13, kept on the device only.
    private static final int VIP = 6, PRESENT = 7, REWARD = 8, CUSTOM_SHOW = 9, BUY_MODE = 10, CAR_PROMPT = 11, CAR_EFFECT = 12;
    /**
     * Always 13 long: both constructors give it 13 slots, copy() clones it, and every accessor
     * uses a fixed index from 0 to 12, so none can run past the end. Slots never set read 0.
     */
    private int[] switches = new int[13];
    // The reminder sound and vibration settings (1 on) that come with the notify switches.
    private int notifySound;
    private int notifyVibrate;

    public int getNotifySound() {
        return notifySound;
    }

    public void setNotifySound(int notifySound) {
        this.notifySound = notifySound;
    }

    public int getNotifyVibrate() {
        return notifyVibrate;
    }

    public void setNotifyVibrate(int notifyVibrate) {
        this.notifyVibrate = notifyVibrate;
    }

    public int getShowReward() {
        // getShowReward and getReward both read slot REWARD (8), which is also item8 and
        // notifySwitch9, so setShowReward(1) makes getReward() return 1.
        return switches[REWARD];
    }

    public void setShowReward(int showReward) {
        switches[REWARD] = showReward;
    }

    public void setCarPrompt(int carPrompt) {
        switches[CAR_PROMPT] = carPrompt;
    }

    public int getCarPrompt() {
        return switches[CAR_PROMPT];
    }

    public void setCarEffect(int carEffect) {
        switches[CAR_EFFECT] = carEffect;
    }

    public int getCarEffect() {
        return switches[CAR_EFFECT];
    }

    public void setVip(int vip) {
        // setVip and setVipVisible write the same slot 6, the one getItem6 and getNotifySwitch7
        // read.
        switches[VIP] = vip;
    }

    public int getVip() {
        return switches[VIP];
    }

    public void setPresent(int present) {
        // Present and status share slot 7, a different slot from getPresentSwitch, which reads
        // slot 0.
        switches[PRESENT] = present;
    }

    public int getPresent() {
        return switches[PRESENT];
    }

    public void setReward(int reward) {
        switches[REWARD] = reward;
    }

    public int getReward() {
        return switches[REWARD];
    }

    public void setCustomShow(int customShow) {
        switches[CUSTOM_SHOW] = customShow;
    }

    public int getCustomShow() {
        return switches[CUSTOM_SHOW];
    }

    public void setBuyMode(int buyMode) {
        switches[BUY_MODE] = buyMode;
    }

    public int getBuyMode() {
        return switches[BUY_MODE];
    }

    /** A separate config with the same settings, to change without touching this one. */
    public PrivacyConfig copy() {
        // Starts from the no-argument constructor, whose zeroed array is then replaced by a clone
        // of this one.
        PrivacyConfig copy = new PrivacyConfig();
        copy.pendingChatOption = pendingChatOption;
        copy.chatOption = chatOption;
        copy.noSeeCount = noSeeCount;
        copy.optionB = optionB;
        copy.optionC = optionC;
        copy.mode = mode;
        // The clone gives the copy its own array; sharing it would let copy.setVip(1) change this
        // config's getVip() too. The strings need no copying because Java strings are immutable.
        copy.switches = switches.clone();
        copy.notifySound = notifySound;
        copy.notifyVibrate = notifyVibrate;
        return copy;
    }

    public void setItem0(int item0) {
        // Item setters write the slot of the same number: setItem3(0) also clears notifySwitch4
        // and the kroom switch. Item accessors stop at 10; slots 11 and 12 are reached as
        // notifySwitch12/13 or as the car prompt and car effect.
        switches[0] = item0;
    }

    public void setItem1(int item1) {
        switches[1] = item1;
    }

    public void setItem2(int item2) {
        switches[2] = item2;
    }

    public void setItem3(int item3) {
        switches[3] = item3;
    }

    public void setItem4(int item4) {
        switches[4] = item4;
    }

    public void setItem5(int item5) {
        switches[5] = item5;
    }

    public void setItem6(int item6) {
        switches[6] = item6;
    }

    public void setItem7(int item7) {
        switches[7] = item7;
    }

    public void setItem8(int item8) {
        switches[8] = item8;
    }

    public void setItem9(int item9) {
        switches[9] = item9;
    }

    public void setItem10(int item10) {
        switches[10] = item10;
    }

    public int getItem0() {
        return switches[0];
    }

    public int getItem1() {
        return switches[1];
    }

    public int getItem2() {
        return switches[2];
    }

    public int getItem3() {
        return switches[3];
    }

    public int getItem4() {
        return switches[4];
    }

    public int getItem5() {
        return switches[5];
    }

    public int getItem6() {
        return switches[6];
    }

    public int getItem7() {
        return switches[7];
    }

    public int getItem8() {
        return switches[8];
    }

    public int getItem9() {
        return switches[9];
    }

    public int getItem10() {
        return switches[10];
    }

    public int getVipVisible() {
        return switches[VIP];
    }

    public void setVipVisible(int vipVisible) {
        switches[VIP] = vipVisible;
    }

    public int getStatus() {
        return switches[PRESENT];
    }

    public void setStatus(int status) {
        switches[PRESENT] = status;
    }

    public PrivacyConfig(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12) {
        // Puts a0 in slot 0 through a12 in slot 12 (CAR_EFFECT). The other fields keep their
        // defaults: null for strings and 0 for ints.
        switches = new int[] {a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12};
    }

    /**
     * Leaves all 13 switches, the mode and the sound and vibration flags at 0, and the strings
     * null.
     */
    public PrivacyConfig() {
    }

    public void setNotifySwitch1(int notifySwitch1) {
        // notifySwitch numbering starts at 1, one above the slot index: switch N lives in
        // switches[N-1].
        switches[0] = notifySwitch1;
    }

    public void setNotifySwitch2(int notifySwitch2) {
        switches[1] = notifySwitch2;
    }

    public void setNotifySwitch3(int notifySwitch3) {
        switches[2] = notifySwitch3;
    }

    public void setNotifySwitch4(int notifySwitch4) {
        switches[3] = notifySwitch4;
    }

    public void setNotifySwitch5(int notifySwitch5) {
        switches[4] = notifySwitch5;
    }

    public void setNotifySwitch6(int notifySwitch6) {
        switches[5] = notifySwitch6;
    }

    public void setNotifySwitch7(int notifySwitch7) {
        switches[6] = notifySwitch7;
    }

    public void setNotifySwitch8(int notifySwitch8) {
        switches[7] = notifySwitch8;
    }

    public void setNotifySwitch9(int notifySwitch9) {
        switches[8] = notifySwitch9;
    }

    public void setNotifySwitch10(int notifySwitch10) {
        switches[9] = notifySwitch10;
    }

    public void setNotifySwitch11(int notifySwitch11) {
        switches[10] = notifySwitch11;
    }

    public void setNotifySwitch12(int notifySwitch12) {
        // Under these names, slots 11 and 12 are the same as CAR_PROMPT and CAR_EFFECT, so
        // setNotifySwitch13(1) makes getCarEffect() return 1.
        switches[11] = notifySwitch12;
    }

    public void setNotifySwitch13(int notifySwitch13) {
        switches[12] = notifySwitch13;
    }

    public int getNotifySwitch1() {
        return switches[0];
    }

    public int getNotifySwitch2() {
        return switches[1];
    }

    public int getNotifySwitch3() {
        return switches[2];
    }

    public int getNotifySwitch4() {
        return switches[3];
    }

    public int getNotifySwitch5() {
        return switches[4];
    }

    public int getNotifySwitch6() {
        return switches[5];
    }

    public int getNotifySwitch7() {
        return switches[6];
    }

    public int getNotifySwitch8() {
        return switches[7];
    }

    public int getNotifySwitch9() {
        return switches[8];
    }

    public int getNotifySwitch10() {
        return switches[9];
    }

    public int getNotifySwitch11() {
        return switches[10];
    }

    public int getNotifySwitch12() {
        return switches[11];
    }

    public int getNotifySwitch13() {
        return switches[12];
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPresentSwitch() {
        // The present switch is slot 0, shared with item0, notifySwitch1 and getNoticeNotify.
        return switches[0];
    }

    public void setPresentSwitch(int value) {
        switches[0] = value;
    }

    public int getMsgSwitch() {
        // The message, comment, kroom, star song and zan switches follow in slots 1 to 5. For
        // example, setZanSwitch writes slot 5, which getItem5 and getNotifySwitch6 read back.
        return switches[1];
    }

    public void setMsgSwitch(int value) {
        switches[1] = value;
    }

    public int getCommentSwitch() {
        return switches[2];
    }

    public void setCommentSwitch(int value) {
        switches[2] = value;
    }

    public int getKroomSwitch() {
        return switches[3];
    }

    public void setKroomSwitch(int value) {
        switches[3] = value;
    }

    public int getStarSongSwitch() {
        return switches[4];
    }

    public void setStarSongSwitch(int value) {
        switches[4] = value;
    }

    public int getZanSwitch() {
        return switches[5];
    }

    public void setZanSwitch(int value) {
        switches[5] = value;
    }

    /** Notices (types 3 to 5) notify: the first switch. */
    public int getNoticeNotify() {
        return switches[0];
    }

    /** Whether chat messages notify: the message switch. */
    public int getChatNotify() {
        return switches[1];
    }

    /** Whether comments notify: the comment switch. */
    public int getCommentNotify() {
        return switches[2];
    }
}
