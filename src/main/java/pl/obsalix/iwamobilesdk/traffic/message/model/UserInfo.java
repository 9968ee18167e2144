/*
 * Turns the attached session's IDFA and e-mail hash into a query string for LoadMessage's
 * User_Info field.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserInfo extends BaseMessageData {

    private final String imeiLabel = "IMEI=";
    private final String phoneLabel = "Phone_Number=";
    private final String simSerialLabel = "SIM_Serial_Number=";
    private final String idfaLabel = "IDFA=";
    private final String emailSha1Label = "Email_Sha1=";

    public UserInfo() {
        super();
    }

    /**
     * attachSession must have been called first, or reading sessionInfo throws
     * NullPointerException.
     */
    public String buildQuery() {
        StringBuilder sb = new StringBuilder();
        // Insertion order keeps IDFA ahead of Email_Sha1 in the output.
        Map<String,String> params = new LinkedHashMap<>();
        params.put(idfaLabel, sessionInfo.idfa);
        params.put(emailSha1Label, sessionInfo.emailSha1);

        for (Map.Entry<String,String> param : params.entrySet()) {
            String value = param.getValue();

            // Null values are skipped, and & goes only between written pairs: idfa "a" with a null
            // hash gives "IDFA=a", and both null give an empty string.
            if (value!=null) {
                if (sb.length() > 0) sb.append("&");
                sb.append(param.getKey()).append(value);
            }
        }

        return sb.toString();
    }
}
