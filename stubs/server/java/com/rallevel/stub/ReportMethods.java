// Part of the backend stand-in: market reports.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class ReportMethods {

    private final BackendStub stub;

    private ReportMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        ReportMethods m = new ReportMethods(stub);
        m.seedTimes();
        stub.register("marketReportTopicQuery", false, m::query);
        stub.register("marketReportTopicDetail", false, m::detail);
    }

    /** Seed publish times are written as local "yyyy-MM-dd HH:mm". */
    private void seedTimes() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonElement e : stub.table("marketReports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("publishDate").getAsJsonPrimitive().isString()) {
                try {
                    r.addProperty("publishDate", format.parse(r.get("publishDate").getAsString()).getTime());
                } catch (ParseException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /**
     * Two forms: by type (0 daily, 1 monthly, 2 quarterly, 3 annual) and startDate (epoch ms, "" for all: reports
     * published from that day on), or by keyword over all types; sortField/sortOrder as sent, newest first otherwise.
     */
    private Object query(BackendStub.Call call) {
        String type = call.str("type");
        if (type != null && !type.isEmpty() && !type.matches("[0-3](\\.0)?")) throw new BackendStub.ApiError("参数错误 type");
        long startDate = call.num("startDate", 0);
        String keyword = call.str("keyword") == null ? "" : call.str("keyword").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("marketReports")) {
            JsonObject r = e.getAsJsonObject();
            if (type != null && !type.isEmpty() && r.get("type").getAsInt() != (int) Double.parseDouble(type)) continue;
            if (startDate > 0 && r.get("publishDate").getAsLong() < startDate) continue;
            if (!keyword.isEmpty() && !(r.get("name").getAsString().contains(keyword)
                    || r.get("city").getAsString().contains(keyword) || r.get("partBody").getAsString().contains(keyword))) {
                continue;
            }
            found.add(r);
        }
        String field = sortKey(call.str("sortField"));
        boolean asc = "asc".equalsIgnoreCase(call.str("sortOrder"));
        found.sort((a, b) -> {
            int c = Long.compare(a.get(field).getAsLong(), b.get(field).getAsLong());
            if (c == 0) c = Long.compare(a.get("publishDate").getAsLong(), b.get("publishDate").getAsLong());
            return asc ? c : -c;
        });
        JsonArray list = new JsonArray();
        for (JsonObject r : found) list.add(bean(r));
        return stub.page(list, call);
    }

    private static String sortKey(String sortField) {
        if (sortField == null || sortField.isEmpty()) return "publishDate";
        switch (sortField) {
            case "views_count":
            case "viewsCount":
                return "viewsCount";
            case "publish_date":
            case "publishDate":
            case "created_date":
                return "publishDate";
            default:
                throw new BackendStub.ApiError("参数错误 sortField");
        }
    }

    /** ReportItemBean as the report list and the search list read it. */
    private JsonObject bean(JsonObject r) {
        JsonObject bean = new JsonObject();
        for (String key : new String[] {"id", "name", "city", "reportDate", "partBody", "publishDate", "viewsCount"}) {
            bean.add(key, r.get(key));
        }
        bean.addProperty("coverUrl", stub.fileUrl(r.get("cover").getAsString()));
        bean.addProperty("fileUrl", stub.fileUrl(r.get("file").getAsString()));
        bean.addProperty("h5Url", stub.fileUrl("report_share.html") + "?id=" + r.get("id").getAsLong());
        return bean;
    }

    /** Opening a report counts a view. */
    private Object detail(BackendStub.Call call) {
        JsonObject r = stub.find("marketReports", "id", String.valueOf(call.num("id", -1)));
        if (r == null) throw new BackendStub.ApiError("报告不存在");
        r.addProperty("viewsCount", r.get("viewsCount").getAsInt() + 1);
        return bean(r);
    }
}
