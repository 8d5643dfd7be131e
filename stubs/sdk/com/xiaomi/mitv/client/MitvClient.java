package com.xiaomi.mitv.client;

import com.xiaomi.mitv.entity.OrderInfoParam;

/**
 * Stand-in for the Xiaomi TV pay client, which no registry serves. It answers a short key for the order (the
 * order's own id), so a QR shows; whether the order is paid is only ever the app server's answer.
 */
public class MitvClient {

    public static String createShortkey(OrderInfoParam order, int a, int b, boolean c) {
        return "{\"status\":0,\"data\":{\"shortKey\":\"" + order.customerOrderId + "\"}}";
    }
}
