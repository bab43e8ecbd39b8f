// Part of the small working replacement for the AMap search service, not the real SDK: the built-in places it
// searches (长沙市 and 常德市), and the main-thread delivery of its answers.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    public static final int OK = 1000;

    public static final class Place {
        public final String name, address, city, district;
        public final double lat, lon;

        Place(String name, String address, String city, String district, double lat, double lon) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.district = district;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private static final Place[] ALL = {
            new Place("长沙火车站", "车站中路", "长沙市", "芙蓉区", 28.194660, 113.013290),
            new Place("长沙南站", "花侯路", "长沙市", "雨花区", 28.147190, 113.065080),
            new Place("五一广场", "五一大道", "长沙市", "芙蓉区", 28.196030, 112.977040),
            new Place("橘子洲", "橘子洲头", "长沙市", "岳麓区", 28.187910, 112.960740),
            new Place("湖南大学", "麓山南路2号", "长沙市", "岳麓区", 28.182230, 112.943420),
            new Place("湖南省博物馆", "东风路50号", "长沙市", "开福区", 28.211000, 112.993100),
            new Place("长沙汽车西站", "枫林三路", "长沙市", "岳麓区", 28.220300, 112.895100),
            new Place("长沙汽车南站", "中意一路", "长沙市", "天心区", 28.101500, 112.998200),
            new Place("长沙黄花国际机场", "机场路", "长沙市", "长沙县", 28.189160, 113.219630),
            new Place("常德火车站", "人民路", "常德市", "武陵区", 29.047900, 111.699200),
            new Place("常德汽车总站", "武陵大道", "常德市", "武陵区", 29.039600, 111.688200),
            new Place("常德诗墙公园", "沅江大堤", "常德市", "武陵区", 29.029000, 111.695000),
            new Place("柳叶湖", "柳叶大道", "常德市", "武陵区", 29.075000, 111.723000),
            new Place("武陵阁", "建设路", "常德市", "武陵区", 29.033000, 111.694000),
            new Place("湖南文理学院", "洞庭大道3150号", "常德市", "武陵区", 29.045000, 111.663000),
            new Place("常德桃花源机场", "斗姆湖镇", "常德市", "鼎城区", 28.919000, 111.640000),
    };

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Places() {
    }

    /** Places of the city ("长沙市", "长沙"; empty = all) whose name or address contains the keyword. */
    public static List<Place> find(String keyword, String city) {
        List<Place> found = new ArrayList<Place>();
        String kw = keyword == null ? "" : keyword.trim();
        String c = city == null ? "" : city.trim();
        for (Place p : ALL) {
            boolean inCity = c.isEmpty() || p.city.startsWith(c) || c.startsWith(p.city);
            String text = p.city + p.district + p.address + p.name;
            if (inCity && !kw.isEmpty() && (p.name.contains(kw) || text.contains(kw))) {
                found.add(p);
            }
        }
        return found;
    }

    /** Answers come back later on the main thread, as from a server. */
    public static void answer(Runnable r) {
        MAIN.post(r);
    }
}
