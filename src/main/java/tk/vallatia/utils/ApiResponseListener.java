/*
 * Receives an API call's result: parsed JSON, or an error code and message.
 */
package tk.vallatia.utils;

import org.json.JSONObject;

public interface ApiResponseListener {

    public void getSuccessResponse(JSONObject jsonObject);

    public void getErrorResponse(int error_code, String message);
}
