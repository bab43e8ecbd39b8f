// Small working replacement for the AMap Inputtips, not the real SDK: tips from the built-in places of the city,
// answered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) throws AMapException {
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new AMapException("没有输入关键字");
        }
        final List<Tip> tips = new ArrayList<Tip>();
        for (Places.Place p : Places.find(keyword, city)) {
            tips.add(new Tip(p.name, p.city + p.district));
        }
        Places.answer(new Runnable() {
            public void run() {
                listener.onGetInputtips(tips, Places.OK);
            }
        });
    }
}
