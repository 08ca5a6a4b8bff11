/*
 * String keys and fixed values for the JSON exchanged with the billing server, plus integer result
 * codes. The request classes read responses with the HTTPRECEIVE keys and with the HTTPSEND
 * transaction-id key, so one name is used on both sides. The constants hold no state and are
 * compared with nothing here; callers decide what each code means.
 */
package net.zalvovan.m.network;

public class IAPConsts {
    /**
     * Keys for fields of outgoing request bodies; callers pass the body to the request classes as
     * a prebuilt string.
     */
    public static final String NETMAEBLES_HTTPSEND_KEY_USERSEQ = "UserSeq";
    public static final String NETMARBLES_HTTPSEND_KEY_USERKEY = "UserKey";
    public static final String NETMARBLES_HTTPSEND_KEY_PACKETCODE = "PacketCode";
    public static final String NETMARBLES_HTTPSEND_KEY_ITEMID = "ItemId";
    public static final String NETMARBLES_HTTPSEND_KEY_APPLICATIONID = "ApplicationId";
    public static final String NETMARBLES_HTTPSEND_KEY_GAMECODE = "GameCode";
    public static final String NETMARBLES_HTTPSEND_KEY_USERTYPE = "UserType";
    public static final String NETMARBLES_HTTPSEND_KEY_USERIP = "UserIP";
    public static final String NETMARBLES_HTTPSEND_KEY_USERPHONENUMBER = "UserPhoneNumber";
    public static final String NETMARBLES_HTTPSEND_KEY_STORETYPE = "StoreType";
    public static final String NETMARBLES_HTTPSEND_KEY_RECEIVERID = "FrndKakaoID";
    public static final String NETMARBLES_HTTPSEND_KEY_KAKAOID = "KakaoID";
    public static final String NETMARBLES_HTTPSEND_KEY_PURCHASES = "Purchases";
    /**
     * Also read back from each element of a response's results array, and from the top level of a
     * register response.
     */
    public static final String NETMARBLES_HTTPSEND_KEY_TRANSACTIONID = "transactionId";
    public static final String NETMARBLES_HTTPSEND_KEY_TRANSCATIONIDS = "transactionIds";

    /**
     * Fixed values sent with the send keys of the same suffix.
     */
    public static final String NETMARBLES_HTTPSEND_VALUE_PACKETCODE = "0";
    public static final String NETMARBLES_HTTPSEND_VALUE_USERTYPE = "zalvovan";
    public static final String NETMARBLES_HTTPSEND_VALUE_USERIP = "0";
    public static final String NETMARBLES_HTTPSEND_VALUE_USERPHONENUMBER = "0";

    /**
     * Keys for reading responses: a confirm response wraps resCode and results in the
     * RAVENBILLINGDATA object, while a consume response carries them at the top level.
     */
    public static final String NETMARBLES_HTTPRECEIVE_KEY_ETC01 = "Etc01";
    public static final String NETMARBLES_HTTPRECEIVE_KEY_RAVENBILLINGDATA = "RavenBillingData";
    public static final String NETMARBLES_HTTPRECEIVE_KEY_RESULT = "result";
    public static final String NETMARBLES_HTTPRECEIVE_KEY_GAMEDATA = "GameData";
    public static final String NETMARBLES_HTTPRECEIVE_KEY_TOKEN = "token";
    public static final String NETMARBLES_HTTPRECEIVE_KEY_RESCODE = "resCode";
    public static final String NETMARBLES_HTTPRECEIVE_KEY_RESULTS = "results";
    public static final String NETMARBLES_HTTPERCEIVE_KEY_APPLICATIONID = "applicationId";
    public static final String NETMARBLES_HTTPERCEIVE_KEY_STRMAC = "strMac";

    /**
     * Server result codes; the request classes use -999 for a local parse failure, which none of
     * these equals.
     */
    public static final int NETMARBLES_RESCODE_OK = 0;
    public static final int NETMARBLES_RESCODE_CONSUME_OK = 2;
}
