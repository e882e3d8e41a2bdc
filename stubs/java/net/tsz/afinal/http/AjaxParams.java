// Stand-in for afinal's AjaxParams: the ordered key/value request parameters that FinalHttp sends
// (URL-encoded into the query of a GET, or as the form body of a POST). A null value is kept as "".
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		urlParams.put(key, value == null ? "" : value);
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}
}
