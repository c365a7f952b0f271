package model;

public class CheckResult {
    public String message;
    public int flag;
    public String appendGiftMsg;
    public String extraData;
    private int code;
    private int errorCode;
    private int gold;
    private int coin;
    private int taskCount;
    private int y;
    private int effectType;
    private int type;
    private int value;
    private boolean success;
    private String note;
    private int scoreJ;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setScoreJ(int scoreJ) {
        this.scoreJ = scoreJ;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
