/*
 * Stand-in for the Yandex Metrica analytics SDK, which is not served here. It keeps the reported
 * events: {name, JSON parameters or null}.
 */
package com.yandex.metrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YandexMetrica {
    public static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

    public static void reportEvent(String name) {
        events.add(new String[] {name, null});
    }

    public static void reportEvent(String name, String jsonValue) {
        events.add(new String[] {name, jsonValue});
    }
}
