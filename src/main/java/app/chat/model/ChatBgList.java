package app.chat.model;

public class ChatBgList {
    public String title;
    public String items;
}
