/*
 * Callback interface for a request's outcome: success, failure, or a JSON response.
 */
package com.apptimize;

import org.json.JSONObject;

public interface ResultListener {
    void onSuccess();
    void onFailure();
    void onResponse(JSONObject response);
}
