/*
 * Lists the default base URL of each service host. ApiUrlCache indexes its server-supplied list by
 * each constant's ordinal, so the order here must match that list; inserting or moving a constant
 * changes which URL a host receives.
 */
package app.network;

/**
 * 各服务的基础域名
 */
public enum HostUrl {
    URL_HEAD_HEROOK("http://main.alpha.example"),
    URL_HEAD_OKEHERO("http://web.alpha.example"),
    URL_HEAD_STAR("http://star.alpha.example"),
    URL_HEAD_CT("http://ct.alpha.example"),
    URL_HEAD_MD("http://md.alpha.example"),
    URL_HEAD_UP("http://up.alpha.example"),
    URL_HEAD_UP2("http://up2.alpha.example"),
    URL_HEAD_CHAT("http://chat.alpha.example"),
    URL_HEAD_CHAT2("http://chat2.alpha.example"),
    URL_HEAD_LOG("http://log.alpha.example"),
    URL_HEAD_HOADGOMUMU("http://ad.alpha.example"),
    URL_HEAD_PAY("https://pay.alpha.example:8080"),
    URL_HEAD_IMG("http://img.alpha.example:81"),
    URL_HEAD_OKELIVE("http://live.alpha.example"),
    URL_GO_HEROOK("http://go.alpha.example"),
    URL_HEAD_UP3("http://up3.alpha.example"),
    URL_GO_HEROOK2("http://go2.alpha.example"),
    URL_TEST("http://test1.beta.example"),
    /**
     * UrlConfig sends the gift endpoint to this host when test routing is on.
     */
    URL_GO_TEST("http://" +
            "203.0.113.20" +
            ":9005"),
    ;

    HostUrl(String url){
        this.url = url;
    }

    private String url;

    public String getUrl(){
        return url;
    }
}
