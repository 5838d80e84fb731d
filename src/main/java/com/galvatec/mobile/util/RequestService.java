/*
 * Fetches XML over HTTP and flattens selected attributes of known tags into a string-keyed map.
 * postUserAuthInfo sends a GET through openResponse and closes the stream after parsing, while
 * getRequestParam opens its own connection with a method the caller chooses. Both pass the
 * response body to parserUserState, which walks pull-parser events, keeps the latest value seen
 * for each attribute and collects every outline element into a list. Network and parse failures
 * are printed and surface as a null result.
 */
package com.galvatec.mobile.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 请求服务类
 */
public class RequestService {

	/**
	 * get请求方式获取用户认证信息
	 * 
	 * @param actionurl
	 *            请求地址
	 * @return 返回请求信息的封装对象
	 */

	public HashMap<String, Object> postUserAuthInfo(String actionurl) {

		// A null stream here means the URL was malformed, the connection threw, or the status was
		// not 200.
		InputStream in = openResponse(actionurl);
		if(in != null){
			HashMap<String, Object> userInfos = parserUserState(in);
			if (userInfos != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The stream is closed only once parsing has produced a map, and the caller gets
				// the map built after the last start tag.
				return userInfos;
			}
		}
		
		return null;

	}
	
	/**
	 * 实现连接操作
	 * @param urlString
	 */
	private InputStream openResponse(String urlString) {
		// Stays null unless the server answers 200, so callers treat null as any failure.
		InputStream in = null;
		URL url;
		try {
			url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// 10 * 1000 milliseconds gives a ten-second connect timeout.
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = urlConnection.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The caller owns the returned stream and is responsible for closing it.
		return in;
	}

	/**
	 * 请求获取数据
	 * 
	 * @param actionUrl
	 * @param requestMethod
	 *            请求方式
	 *            （GET，POST）
	 * @return 解析后的结果集合，请求失败时为null
	 */
	public HashMap<String, Object> getRequestParam(String actionUrl,
			String requestMethod) {
		// Remains null if opening or reading the connection throws, because both catch blocks fall
		// through to the return.
		HashMap<String, Object> userInfos = null;
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setConnectTimeout(10 * 1000);
			// requestMethod goes straight to setRequestMethod, so it must be a name
			// HttpURLConnection accepts, such as GET or POST; any other value raises a
			// ProtocolException, which is an IOException and is caught below.
			urlConnection.setRequestMethod(requestMethod);

			InputStream in = urlConnection.getInputStream();

			urlConnection.connect();
			// Any status other than 200 returns null at once, without parsing.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				userInfos = parserUserState(in);
				urlConnection.disconnect();
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return userInfos;
	}

	/**
	 * 解析用户状态及设备信息
	 * 
	 * @param in
	 *            输入流数据
	 * @return 包含用户信息的集合
	 */
	private HashMap<String, Object> parserUserState(InputStream in) {
		// Each local holds the latest value read from its attribute. A later element with the same
		// tag overwrites an earlier one, and an attribute never seen stays null in the map.
		String code = null;
		String message = null;
		String access_token = null;
		String uid = null;

		String user_type = null;
		String nick_name = null;
		ArrayList<String> pairMsgList = null;
		String pairMsg = null;

		String registration_time = null;
		String total_space = null;
		String used_space = null;

		String albumid = null;
		String albumname = null;

		String setting_id = null;
		String start_time = null;
		String sleep_time = null;
		String slide_show_interval = null;
		String transition_type = null;
		String weather_panel = null;
		String random_play = null;
		
		String notif_id = null;
		String notif_content = null;
		String notif_status = null;
		
		String period = null;
		String total_download = null;
		String total_upload = null;
		String total_payment = null;

		HashMap<String, Object> userInfos = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// The body is decoded as UTF-8.
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			// The loop exits on END_DOCUMENT, so that case label below is reached only by falling
			// through from START_TAG.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, and the literal-first equals calls
				// keep those events from matching any tag.
				String name = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					// The list has to exist before the first outline tag adds to it, and
					// START_DOCUMENT is the parser's first event.
					pairMsgList = new ArrayList<String>();
					break;

				case XmlPullParser.START_TAG:
					if ("notification".equals(name)) {
						notif_id = parser.getAttributeValue(null, "id");
						notif_content = parser.getAttributeValue(null, "content");
						notif_status = parser.getAttributeValue(null, "status");
					}
					
					if ("setting".equals(name)) {
						setting_id = parser.getAttributeValue(null, "id");
						start_time = parser.getAttributeValue(null,
								"start_time");
						sleep_time = parser.getAttributeValue(null,
								"sleep_time");
						slide_show_interval = parser.getAttributeValue(null,
								"slide_show_interval");
						transition_type = parser.getAttributeValue(null,
								"transition_type");
						weather_panel = parser.getAttributeValue(null,
								"weather_panel");
						// The attribute is read as randomPlay but stored under random_play.
						random_play = parser.getAttributeValue(null,
								"randomPlay");
					}

					if ("result".equals(name)) {
						code = parser.getAttributeValue(null, "code");
						message = parser.getAttributeValue(null, "message");
						access_token = parser.getAttributeValue(null,
								"access_token");
						uid = parser.getAttributeValue(null, "uid");
					}
					
					if ("usage".equals(name)) {
						period = parser.getAttributeValue(null, "period");
						// These attributes are renamed: total_outgoing_traffic is stored as
						// total_download and total_photo_size as total_upload.
						total_download = parser
								.getAttributeValue(null, "total_outgoing_traffic");
						total_upload = parser.getAttributeValue(null,
								"total_photo_size");
						total_payment = parser.getAttributeValue(null,
								"total_payment");
					}

					if ("user".equals(name)) {
						nick_name = parser.getAttributeValue(null, "nick_name");
						registration_time = parser.getAttributeValue(null,
								"registration_time");
						total_space = parser.getAttributeValue(null,
								"total_space");
						used_space = parser.getAttributeValue(null,
								"used_space");
						user_type = parser.getAttributeValue(null, "user_type");

					}

					if ("outline".equals(name)) {

						albumid = parser.getAttributeValue(null, "id");
						albumname = parser.getAttributeValue(null, "name");
						String bindCode = parser.getAttributeValue(null, "code");
						String bindMsg = parser.getAttributeValue(null,
								"message");
						// A missing attribute concatenates as the text null, so code 0 with no
						// message gives "0,null". Two outline tags give two entries, in document
						// order.
						pairMsg = bindCode + "," + bindMsg;// 绑定状态码和绑定状态信息
																// 用逗号分开
						pairMsgList.add(pairMsg);

					}

					// 每个开始标签之后都重新生成结果集合
				case XmlPullParser.END_DOCUMENT:
					// START_TAG has no break and falls into this block, so a fresh map is built
					// after every start tag. After the last one the map holds every captured
					// value, and pairMsgList is the same list object each time.
					userInfos = new HashMap<String, Object>();
					userInfos.put("code", code);
					userInfos.put("message", message);
					userInfos.put("access_token", access_token);
					userInfos.put("uid", uid);
					userInfos.put("user_type", user_type);
					userInfos.put("nick_name", nick_name);
					userInfos.put("registration_time", registration_time);
					userInfos.put("total_space", total_space);
					userInfos.put("used_space", used_space);

					userInfos.put("albumid", albumid);
					userInfos.put("albumname", albumname);

					userInfos.put("setting_id", setting_id);
					userInfos.put("start_time", start_time);
					userInfos.put("sleep_time", sleep_time);
					userInfos.put("slide_show_interval", slide_show_interval);
					userInfos.put("transition_type", transition_type);
					userInfos.put("weather_panel", weather_panel);
					userInfos.put("random_play", random_play);

					userInfos.put("notif_id", notif_id);
					userInfos.put("notif_status", notif_status);
					userInfos.put("notif_content", notif_content);
					
					userInfos.put("period", period);
					userInfos.put("total_download", total_download);
					userInfos.put("total_upload", total_upload);
					userInfos.put("total_payment", total_payment);
					userInfos.put("pairMsgList", pairMsgList);

					break;
				}
				eventType = parser.next();

			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A malformed document discards any partial map and returns null.
			userInfos = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			userInfos = null;
		}
		return userInfos;
	}
}
