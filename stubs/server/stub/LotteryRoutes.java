/*
 * Answers the lottery calls from the "lottery" data object. A draw checks the path's activity id
 * against actId, then the caller's count in draws against times, and only then counts the use and
 * picks a prize, so a refused call uses no draw. The QR image encodes a prize URL built from the
 * actId-uCode pair the link route passes on.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The lottery: the running activity from data.json, draws left per user, a draw weighted by the prize table, and
 * the QR code (a PNG made here) that claims a prize.
 */
public class LotteryRoutes {

    private static final Random RANDOM = new Random();
    /** uCode to draws used. */
    public static final Map<String, Integer> draws = new ConcurrentHashMap<String, Integer>();

    static void install(final StubServer s) {
        final JsonObject lottery = s.data.getAsJsonObject("lottery");
        s.route("/ott/activity/init/gamedata/", call -> {
            JsonObject answer = lottery.deepCopy();
            answer.addProperty("result", "0000");
            return answer;
        });
        s.route("/ott/activity/lottery/", call -> {
            JsonObject answer = new JsonObject();
            String uCode = call.segments.length > 1 ? call.segments[1] : "";
            int used = draws.containsKey(uCode) ? draws.get(uCode) : 0;
            if (!lottery.get("actId").getAsString().equals(call.segments[0])) {
                answer.addProperty("result", "0001");
                answer.addProperty("resultMsg", "暂时无相关活动");
            } else if (used >= lottery.get("times").getAsInt()) {
                answer.addProperty("result", "0006");
                answer.addProperty("resultMsg", "您的抽奖次数已用完");
            } else {
                draws.put(uCode, used + 1);
                JsonObject prize = draw(lottery);
                if ("0".equals(prize.get("id").getAsString())) {
                    answer.addProperty("result", "0007");
                    answer.addProperty("resultMsg", prize.get("name").getAsString());
                } else {
                    answer.addProperty("result", "0000");
                    answer.add("prize", prize);
                }
            }
            return answer;
        });
        s.route("/ott/comm/qr/create", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("result", "0000");
            answer.addProperty("qrUrl", s.baseUrl() + "/comm/qr/img/" + call.param("actId") + "-" + call.param("uCode"));
            return answer;
        });
        s.route("/ott/comm/qr/img/", call -> {
            BitMatrix matrix = new QRCodeWriter().encode(s.baseUrl() + "/prize/" + call.segments[0], BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
    }

    /** A prize drawn with the table's weights. */
    static JsonObject draw(JsonObject lottery) {
        int total = 0;
        for (JsonElement e : lottery.getAsJsonArray("prizes")) {
            total += e.getAsJsonObject().get("weight").getAsInt();
        }
        int pick = RANDOM.nextInt(total);
        for (JsonElement e : lottery.getAsJsonArray("prizes")) {
            pick -= e.getAsJsonObject().get("weight").getAsInt();
            if (pick < 0) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("empty prize table");
    }
}
