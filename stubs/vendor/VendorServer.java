/*
 * Stand-in for the vendor's servers, which can't be reached from here: tx.appvendor.example
 * (official-account QR tickets and mini-program status), tx.app-service.example (the assistant's
 * QR code) and each shop's {account}.c.shop-service.example (goods and their mini-program QR
 * codes). It answers from its own state and the accounts in stubs/vendor.json, and draws every QR
 * image it hands out. The app's own `new OkHttpClient()` reaches it through the JVM's proxy
 * settings, which start() points at this machine. Scanning a QR code is WeChat's part: scan().
 */
package vendor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class VendorServer {

    /** Each ticket handed out, and the account that scanned it ("" until scanned). */
    private static final Map<String, String> tickets = new ConcurrentHashMap<>();
    private static JsonObject data;

    /** Starts the stand-in, once per JVM, and points the JVM's http and https proxies at it. */
    public static synchronized void start() throws Exception {
        if (data != null) {
            return;
        }
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "vendor.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        MockWebServer http = new MockWebServer();
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        http.start(loopback, 0);

        // https: the client tunnels through CONNECT, then speaks TLS with the vendor's certificate
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("*.c.shop-service.example")
                .addSubjectAlternativeName("cdn.shop-service.example")
                .addSubjectAlternativeName("tx.appvendor.example")
                .build();
        MockWebServer https = new MockWebServer();
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "CONNECT".equals(request.getMethod())
                        ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                        : answer(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        https.start(loopback, 0);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("vendor", certificate.certificate());
        File trustFile = File.createTempFile("vendor", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "vendor".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "vendor");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    /** WeChat's part: the user of this shop account scans the official-account QR code of the ticket. */
    public static void scan(String ticket, String account) {
        tickets.put(ticket, account);
    }

    static MockResponse answer(RecordedRequest request) {
        // a proxied http request names the whole URL; a tunnelled https one names only the path
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.parse(target.startsWith("/") ? "http://" + request.getHeader("Host") + target : target);
        String host = url.host();
        String path = url.encodedPath();
        try {
            if (path.equals("/qrcode")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(png(url.queryParameter("text")));
            }
            if (host.equals("tx.appvendor.example") && path.equals("/wechat.php/index/get_official_qrcode")) {
                String ticket = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, "");
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 1);
                answer.addProperty("ticket", ticket);
                answer.addProperty("url", qrcode("https", host, ticket)); // it holds the ticket
                return json(answer);
            }
            if (host.equals("tx.appvendor.example") && path.startsWith("/wechat.php/index/check_mini_status/ticket/")) {
                String ticket = url.pathSegments().get(url.pathSize() - 1);
                JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(tickets.getOrDefault(ticket, ""));
                JsonObject answer = new JsonObject();
                if (account != null && account.has("mini")) {
                    answer.addProperty("code", 1);
                    answer.addProperty("url", account.get("mini").getAsString());
                } else {
                    answer.addProperty("code", 0);
                    answer.addProperty("msg", account == null ? "二维码还没有被扫描" : "该账号还没有小程序");
                }
                return json(answer);
            }
            if (host.equals("tx.app-service.example") && path.equals("/wechat.php/index/get_auth_qrcode")) {
                return new MockResponse().setBody(qrcode("http", host, data.get("assistant").getAsString()));
            }
            if (host.endsWith(".c.shop-service.example")) {
                return shop(host, String.valueOf(url.queryParameter("s")).split("/"));
            }
        } catch (WriterException | IOException e) {
            return new MockResponse().setResponseCode(500).setBody(e.toString());
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A shop's api: s is /api/goods/getSimpeList/page/P/limit/N or /api/goods/getMiniQrcode/goods_id/ID. */
    private static MockResponse shop(String host, String[] s) {
        String name = host.substring(0, host.indexOf('.'));
        JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(name);
        if (account == null) {
            return new MockResponse().setResponseCode(404);
        }
        JsonArray goods = account.getAsJsonArray("goods");
        if (s.length == 8 && s[3].equals("getSimpeList")) {
            int page = Integer.parseInt(s[5]);
            int limit = Integer.parseInt(s[7]);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(goods.size(), page * limit); i++) {
                JsonObject item = goods.get(i).getAsJsonObject().deepCopy();
                item.addProperty("images", qrcode("http", host, item.get("title").getAsString()));
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", list);
            return json(answer);
        }
        if (s.length == 6 && s[3].equals("getMiniQrcode")) {
            for (JsonElement item : goods) {
                if (item.getAsJsonObject().get("id").getAsString().equals(s[5])) {
                    return new MockResponse().setBody(qrcode("http", host, "pages/goods/detail?shop=" + name + "&goods_id=" + s[5]));
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The URL on this stand-in of a QR image that holds the text. */
    private static String qrcode(String scheme, String host, String text) {
        return new HttpUrl.Builder().scheme(scheme).host(host).addPathSegment("qrcode")
                .addQueryParameter("text", text).build().toString();
    }

    private static Buffer png(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        Buffer body = new Buffer();
        ImageIO.write(image, "png", body.outputStream());
        return body;
    }

    private static MockResponse json(JsonObject answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }
}
