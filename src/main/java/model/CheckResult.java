/*
 * Carries the result of a server check: a code and message, a public flag, gift text and a
 * JSONObject of extra data, plus private ints filled through setters. Some setters write the same
 * storage. setCode and setErrorCode both set the code that getCode and getErrorCode return,
 * setGold shares arg1 with setArg1, and setCoin shares arg2 with setArg2.
 */
package model;

import org.json.JSONObject;

public class CheckResult {
    public String message;
    public int flag;
    public String appendGiftMsg;
    public JSONObject extraData;
    private int code;
    private int taskCount;
    private int y;
    private int effectType;
    private int type;
    private int value;
    private boolean success;
    private String note;
    private int scoreJ;
    private int arg1;
    private int arg2;
    private int scoreK;
    private int scoreL;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The reply's result code, the one getCode answers. */
    public void setErrorCode(int errorCode) {
        this.code = errorCode;
    }

    /**
     * Writes arg1, the same field as setArg1, so getArg1 returns whichever ran last; setGold(5)
     * then setArg1(7) leaves getArg1 at 7.
     */
    public void setGold(int gold) {
        this.arg1 = gold;
    }

    /**
     * Shares arg2 with setArg2, so getArg2 reports the coin value unless setArg2 runs after it.
     */
    public void setCoin(int coin) {
        this.arg2 = coin;
    }

    public int getErrorCode() {
        return code;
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

    /**
     * Writes the same field as setErrorCode, so the later of the two calls decides what both
     * getCode and getErrorCode return.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public void setScoreK(int scoreK) {
        this.scoreK = scoreK;
    }

    public void setScoreL(int scoreL) {
        this.scoreL = scoreL;
    }
}
