// Test helper shared by every module's tests: runs a case file of the test resources through
// the host runner and answers the printed JSON document, its keys in printed order.
package kd.bos.host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class Cases {

    private Cases() {
    }

    public static JSONObject run(String resource) throws Exception {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("no case file " + resource);
            }
            return JSON.parseObject(HostRunner.run(new String(in.readAllBytes(), StandardCharsets.UTF_8)), Feature.OrderedField);
        }
    }
}
