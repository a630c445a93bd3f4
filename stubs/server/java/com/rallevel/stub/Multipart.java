// Part of the backend stand-in: reads a multipart/form-data request into its text fields and its files.
package com.rallevel.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** The text fields become the envelope (requestParameter parsed when it is JSON); file parts go to files. */
    static JsonObject parse(byte[] body, String contentType, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        JsonObject envelope = new JsonObject();
        JsonObject params = new JsonObject();
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher m = NAME.matcher(headers);
            String name = m.find() ? m.group(1) : "";
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                String value = new String(content, StandardCharsets.UTF_8);
                if (name.equals("method") || name.equals("appId") || name.equals("sign")) {
                    envelope.addProperty(name, value);
                } else if (name.equals("requestParameter") && value.trim().startsWith("{")) {
                    envelope.add(name, new JsonParser().parse(value));
                } else {
                    params.addProperty(name, value);
                }
            }
            pos = next;
        }
        if (!envelope.has("requestParameter")) envelope.add("requestParameter", params);
        return envelope;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
