package model;

public class SignListResult {
    public String template;
    public String signUrl;
    public int advanceMinutes;
    public String timeList;
    public int status;
    public String message;
    public String warning;
    public int resultCode;
    public String link;
    public String body;
    public String items;
    public int code;
    public String reminderText;
    public String jumpUrl;
    public String reminderOffset;
    public String signItems;
}
