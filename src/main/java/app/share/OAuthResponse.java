/*
 * Parses an ampersand-separated token reply into token and secret, plus user id when there are
 * three pairs; null input or any other pair count leaves all fields null.
 */
package app.share;

public class OAuthResponse {
	private String oauthToken = null;
	private String oauthTokenSecret = null;
	private String userId = null;
	
	private String[] params = null;
	
	public OAuthResponse(String response) {
		if (response == null) return;
		
		params = response.split("&");
		
		if (params.length != 3 && params.length != 2) return;
		
		if (params.length == 3) {
			oauthToken = findParam("oauth_token");
			oauthTokenSecret = findParam("oauth_token_secret");
			userId = findParam("user_id");
		} else if (params.length == 2) {
			oauthToken = findParam("oauth_token");
			oauthTokenSecret = findParam("oauth_token_secret");
		}
	}
	
	private String findParam(String name) {
		String result = null;
		for (String param : params) {
			// Matching on the name plus "=" keeps "oauth_token" from matching
			// "oauth_token_secret=..."; for "oauth_token=abc&oauth_token_secret=xyz" the token is
			// "abc".
			if (param.startsWith(name + "=")) {
				String[] fields = param.split("=");
				result = fields[1].trim();
				break;
			}
		}
		
		return result;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public String getUserId() {
		return userId;
	}
	
}
