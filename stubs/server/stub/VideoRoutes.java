package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The play gate's endpoints: the power (entitlement) call POWER_URL/v2/&lt;apkType&gt; (form vid) answers
 * {"power":1} when the video is free or the session's user has a membership (pEndTime still to come), else 0;
 * DATA_URL/&lt;id&gt; answers the video's VideoInfo (its URLs point at the placeholder clip), or "null" for an
 * unknown id. A video is any object in data.json with "sourceid" or "entityId" equal to the id; it is free when
 * its "isFree"/"is_free" is 0, paid otherwise (and when it says nothing).
 */
public class VideoRoutes {

    static void install(final StubServer s) {
        s.route("/ott/power/v2/", call -> {
            JsonObject video = find(s.data, call.param("vid"));
            JsonObject answer = new JsonObject();
            answer.addProperty("power", video != null && (isFree(video) || isMember(BootRoutes.userOf(s, call))) ? 1 : 0);
            return answer;
        });
        s.route("/ott/data/", call -> {
            String id = call.segments.length == 0 ? null : call.segments[0];
            if (find(s.data, id) == null) {
                return "null";
            }
            JsonObject info = new JsonObject();
            info.addProperty("source_video_id", id);
            info.addProperty("videoUrl", s.img("clip.wav"));
            info.addProperty("qcloud_video_url_01", s.img("clip.wav"));
            info.addProperty("qcloud_video_url_05", s.img("clip.wav"));
            return info;
        });
    }

    private static boolean isFree(JsonObject video) {
        JsonElement free = video.has("isFree") ? video.get("isFree") : video.get("is_free");
        return free != null && free.getAsInt() == 0;
    }

    private static boolean isMember(JsonObject user) {
        Date end = user == null || !user.has("pEndTime") ? null
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.get("pEndTime").getAsString(), new ParsePosition(0));
        return end != null && end.after(new Date());
    }

    private static JsonObject find(JsonElement e, String id) {
        if (id == null || e == null) {
            return null;
        }
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                JsonObject found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new String[]{"sourceid", "entityId"}) {
                if (o.has(key) && o.get(key).isJsonPrimitive() && id.equals(o.get(key).getAsString())) {
                    return o;
                }
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                JsonObject found = find(child.getValue(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
