/*
 * Fetches protocol text from one endpoint and picks the document by a type code: getUserProtocol
 * passes 1 and getPrivacyProtocol passes 0, both through requestProtocol.
 */
package app.api;

import exception.NetworkException;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

public class ProtocolService {

	private HttpClientUtil client = null;

	private String requestProtocol(String userId, int ver, int prifix)
			throws NetworkException {
		// Connectivity is checked outside the try, so an offline call throws NetworkException,
		// while any later failure is printed and returns an empty string.
		if (!HttpClientUtil.isNetworkAvailable()) {
			throw new NetworkException();
		}

		try {
			if (client == null) {
				// Kept after the first call, so later requests reuse the same client.
				client = new HttpClientUtil();
			}

			String urlStr = UrlConfig.getUrlForPath(ApiEndpoint.COMFIRM_USER_PROTOCOL)
					+ "?user_id="
					+ userId
					+ "&version="
					+ ver
					+ "&type="
					+ prifix;

			return client.sendGetForString(urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return  "";
	}

	/**
	 * 获取用户协议
	 * 
	 * @param userId
	 * @param ver
	 * @return
	 * @throws NetworkException
	 */
	public String getUserProtocol(String userId, int ver)
			throws NetworkException {
		return requestProtocol(userId, ver, 1);
	}

	/**
	 * 获取隐私协议
	 * 
	 * @param userId
	 * @param ver
	 * @return
	 * @throws NetworkException
	 */
	public String getPrivacyProtocol(String userId, int ver)
			throws NetworkException {
		return requestProtocol(userId, ver, 0);
	}
}
