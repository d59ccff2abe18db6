/*
 * Part of the back-end stand-in (see BackendServer): the practical tools — litigation documents
 * (chargeDoc/*), contract templates (contractTemplat/*), each with a PDF copy served from /files/,
 * and the post guide page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static backend.SelfRoutes.esc;
import static backend.SelfRoutes.lng;
import static backend.SelfRoutes.num;
import static backend.SelfRoutes.str;

class ToolRoutes {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("chargeDoc/getType", call -> store.list("chargeDocTypes"));
        documents(server, "chargeDoc", "chargeDocs");
        documents(server, "contractTemplat", "contractTemplates");

        server.route("chargeDoc/share", call -> {
            JsonObject doc = store.require("chargeDocs", "id", call.param("id"), "文书不存在");
            return SelfRoutes.page(str(doc, "title"), str(doc, "content"));
        });

        server.route("postGuide/index", call -> {
            StringBuilder body = new StringBuilder();
            for (JsonObject guide : store.objects("postGuides")) {
                body.append("<h3>").append(esc(str(guide, "title"))).append("</h3><p>")
                        .append(esc(str(guide, "content"))).append("</p>");
            }
            return SelfRoutes.page("岗位指引", body.length() == 0 ? "<p>暂无岗位指引</p>" : body.toString());
        });
    }

    /** list and detail of one document collection under the prefix. */
    private static void documents(BackendServer server, String prefix, String collection) {
        Store store = server.store;

        server.route(prefix + "/list", call -> {
            String type = call.param("type");
            String title = call.param("title").trim();
            List<JsonObject> found = store.where(collection, d -> (type.isEmpty() || str(d, "type").equals(type))
                    && SelfRoutes.contains(str(d, "title"), title));
            found.sort((a, b) -> Long.compare(lng(b, "addTime"), lng(a, "addTime")));
            JsonArray rows = new JsonArray();
            for (JsonObject doc : SelfRoutes.page(found, call)) {
                rows.add(row(doc));
            }
            return rows;
        });

        // Each open counts as a read; the content ends with a link to the document's PDF.
        server.route(prefix + "/detail", call -> {
            JsonObject doc = store.require(collection, "id", call.param("id"), "文书不存在");
            doc.addProperty("readCount", String.valueOf(num(doc, "readCount") + 1));
            String file = prefix + "-" + str(doc, "id") + ".pdf";
            store.files.computeIfAbsent(file, f -> pdf(str(doc, "title")));
            JsonObject data = row(doc);
            data.addProperty("content", str(doc, "content") + "<p><a href=\""
                    + SelfRoutes.absolute(call, "/files/" + file) + "\">" + esc(str(doc, "title")) + ".pdf</a></p>");
            return data;
        });
    }

    private static JsonObject row(JsonObject doc) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(doc, "id"));
        row.addProperty("title", str(doc, "title"));
        row.addProperty("addTime", lng(doc, "addTime"));
        row.addProperty("readCount", String.valueOf(num(doc, "readCount")));
        return row;
    }

    /** A one-page PDF showing the title (Chinese through the standard STSong-Light CID font). */
    static byte[] pdf(String title) {
        StringBuilder hex = new StringBuilder();
        for (byte b : title.getBytes(StandardCharsets.UTF_16BE)) {
            hex.append(String.format("%02X", b));
        }
        String text = "BT /F1 20 Tf 56 770 Td <" + hex + "> Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>");
        objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>");
        objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>");
        objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
