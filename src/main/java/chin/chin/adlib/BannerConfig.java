/*
 * Parses one banner's JSON from remote config into five string fields.
 */
package chin.chin.adlib;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class BannerConfig {

    String type;
    String appId;
    String appUrl;
    String assetUrl;
    String afterId;

    /**
     * A missing key leaves its field null; a non-object root or a non-string value throws
     * ClassCastException, and malformed JSON throws ParseException.
     */
    static BannerConfig parse(String json) throws ParseException {
        BannerConfig config = new BannerConfig();
        JSONParser parser = new JSONParser();
        JSONObject object = (JSONObject) parser.parse(json);

        config.type = (String) object.get("type");
        config.assetUrl = (String) object.get("assetUrl");
        config.afterId = (String) object.get("afterId");
        config.appUrl = (String) object.get("appUrl");
        config.appId = (String) object.get("appId");

        return config;
    }
}
