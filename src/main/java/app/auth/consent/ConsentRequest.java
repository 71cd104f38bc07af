package app.auth.consent;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The scopes an app asks for on the OAuth consent screen and the form that approves them. */
public class ConsentRequest {
    public final String requestId;
    public final List<ConsentScope> scopes;

    public ConsentRequest(String requestId, List<ConsentScope> scopes) {
        this.requestId = requestId;
        this.scopes = scopes;
    }

    public Map<String, Object> toParams() {
        List<String> approved = new ArrayList<>();
        for (ConsentScope scope : scopes) {
            if (scope.disabled || scope.selected) {
                approved.add(scope.scope);
            }
        }
        Map<String, Object> params = new HashMap<>();
        if (!approved.isEmpty()) {
            params.put("scope", TextUtils.join(" ", approved));
        }
        return params;
    }

    public static class ConsentScope {
        public final String scope;
        public final String title;
        public final boolean disabled;
        public boolean selected;

        public ConsentScope(JSONObject json) {
            scope = json.optString("scope");
            title = json.optString("title");
            disabled = json.optBoolean("disabled");
            selected = json.optBoolean("selected");
        }
    }
}
