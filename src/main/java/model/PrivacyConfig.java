package model;

public class PrivacyConfig {
    public String pendingChatOption;
    public String chatOption;
    public int noSeeCount;
    private int showReward;
    private int carPrompt;
    private int carEffect;
    private int vip;
    private int present;
    private int reward;
    private int customShow;
    private int buyMode;
    public String optionB;
    public String optionC;
    private int item0;
    private int item1;
    private int item2;
    private int item3;
    private int item4;
    private int item5;
    private int item6;
    private int item7;
    private int item8;
    private int item9;
    private int item10;
    private int vipVisible;
    private int status;
    private int notifySwitch1;
    private int notifySwitch2;
    private int notifySwitch3;
    private int notifySwitch4;
    private int notifySwitch5;
    private int notifySwitch6;
    private int notifySwitch7;
    private int notifySwitch8;
    private int notifySwitch9;
    private int notifySwitch10;
    private int notifySwitch11;
    private int notifySwitch12;
    private int notifySwitch13;
    private int mode;

    public int getShowReward() {
        return showReward;
    }

    public void setShowReward(int showReward) {
        this.showReward = showReward;
    }

    public void setCarPrompt(int carPrompt) {
        this.carPrompt = carPrompt;
    }

    public int getCarPrompt() {
        return carPrompt;
    }

    public void setCarEffect(int carEffect) {
        this.carEffect = carEffect;
    }

    public int getCarEffect() {
        return carEffect;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getVip() {
        return vip;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public int getPresent() {
        return present;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getReward() {
        return reward;
    }

    public void setCustomShow(int customShow) {
        this.customShow = customShow;
    }

    public int getCustomShow() {
        return customShow;
    }

    public void setBuyMode(int buyMode) {
        this.buyMode = buyMode;
    }

    public int getBuyMode() {
        return buyMode;
    }

    /** A separate config with the same settings, to change without touching this one. */
    public PrivacyConfig copy() {
        PrivacyConfig copy = new PrivacyConfig();
        copy.pendingChatOption = pendingChatOption;
        copy.chatOption = chatOption;
        copy.noSeeCount = noSeeCount;
        copy.showReward = showReward;
        copy.carPrompt = carPrompt;
        copy.carEffect = carEffect;
        copy.vip = vip;
        copy.present = present;
        copy.reward = reward;
        copy.customShow = customShow;
        copy.buyMode = buyMode;
        return copy;
    }

    public void setItem0(int item0) {
        this.item0 = item0;
    }

    public void setItem1(int item1) {
        this.item1 = item1;
    }

    public void setItem2(int item2) {
        this.item2 = item2;
    }

    public void setItem3(int item3) {
        this.item3 = item3;
    }

    public void setItem4(int item4) {
        this.item4 = item4;
    }

    public void setItem5(int item5) {
        this.item5 = item5;
    }

    public void setItem6(int item6) {
        this.item6 = item6;
    }

    public void setItem7(int item7) {
        this.item7 = item7;
    }

    public void setItem8(int item8) {
        this.item8 = item8;
    }

    public void setItem9(int item9) {
        this.item9 = item9;
    }

    public void setItem10(int item10) {
        this.item10 = item10;
    }

    public int getItem0() {
        return item0;
    }

    public int getItem1() {
        return item1;
    }

    public int getItem2() {
        return item2;
    }

    public int getItem3() {
        return item3;
    }

    public int getItem4() {
        return item4;
    }

    public int getItem5() {
        return item5;
    }

    public int getItem6() {
        return item6;
    }

    public int getItem7() {
        return item7;
    }

    public int getItem8() {
        return item8;
    }

    public int getItem9() {
        return item9;
    }

    public int getItem10() {
        return item10;
    }

    public int getVipVisible() {
        return vipVisible;
    }

    public void setVipVisible(int vipVisible) {
        this.vipVisible = vipVisible;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PrivacyConfig(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12) {
    }

    public PrivacyConfig() {
    }

    public void setNotifySwitch1(int notifySwitch1) {
        this.notifySwitch1 = notifySwitch1;
    }

    public void setNotifySwitch2(int notifySwitch2) {
        this.notifySwitch2 = notifySwitch2;
    }

    public void setNotifySwitch3(int notifySwitch3) {
        this.notifySwitch3 = notifySwitch3;
    }

    public void setNotifySwitch4(int notifySwitch4) {
        this.notifySwitch4 = notifySwitch4;
    }

    public void setNotifySwitch5(int notifySwitch5) {
        this.notifySwitch5 = notifySwitch5;
    }

    public void setNotifySwitch6(int notifySwitch6) {
        this.notifySwitch6 = notifySwitch6;
    }

    public void setNotifySwitch7(int notifySwitch7) {
        this.notifySwitch7 = notifySwitch7;
    }

    public void setNotifySwitch8(int notifySwitch8) {
        this.notifySwitch8 = notifySwitch8;
    }

    public void setNotifySwitch9(int notifySwitch9) {
        this.notifySwitch9 = notifySwitch9;
    }

    public void setNotifySwitch10(int notifySwitch10) {
        this.notifySwitch10 = notifySwitch10;
    }

    public void setNotifySwitch11(int notifySwitch11) {
        this.notifySwitch11 = notifySwitch11;
    }

    public void setNotifySwitch12(int notifySwitch12) {
        this.notifySwitch12 = notifySwitch12;
    }

    public void setNotifySwitch13(int notifySwitch13) {
        this.notifySwitch13 = notifySwitch13;
    }

    public int getNotifySwitch1() {
        return notifySwitch1;
    }

    public int getNotifySwitch2() {
        return notifySwitch2;
    }

    public int getNotifySwitch3() {
        return notifySwitch3;
    }

    public int getNotifySwitch4() {
        return notifySwitch4;
    }

    public int getNotifySwitch5() {
        return notifySwitch5;
    }

    public int getNotifySwitch6() {
        return notifySwitch6;
    }

    public int getNotifySwitch7() {
        return notifySwitch7;
    }

    public int getNotifySwitch8() {
        return notifySwitch8;
    }

    public int getNotifySwitch9() {
        return notifySwitch9;
    }

    public int getNotifySwitch10() {
        return notifySwitch10;
    }

    public int getNotifySwitch11() {
        return notifySwitch11;
    }

    public int getNotifySwitch12() {
        return notifySwitch12;
    }

    public int getNotifySwitch13() {
        return notifySwitch13;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
