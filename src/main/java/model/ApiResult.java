package model;

import org.json.JSONObject;

/**
 * The common reply of the app's API calls: the result code ("o", 0 for success), its message and
 * whatever single value the call returns.
 */
public class ApiResult {
    public int code;
    public int status;
    public String message;
    public String msg;
    public String errorMsg;
    public String content;
    public String data;
    public String headUrl;
    public String location;
    public JSONObject json;
    public JSONObject hooJson;
    public String speechParams;
    public JSONObject flagJson;
    public JSONObject configJson;
}
