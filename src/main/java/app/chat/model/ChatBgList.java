package app.chat.model;

import app.gift2.ChatBgItem;

import java.util.ArrayList;

public class ChatBgList {
    public String title;
    public ArrayList<ChatBgItem> items;
}
