/*
 * Checks the paths, methods, bodies and result handling of MainDao and GovBoardDao against a
 * MockWebServer that acts as the HTTPS proxy for the portal host. Each test queues canned answers
 * in ANSWERS. The dispatcher hands these out in order and records every non-CONNECT request in
 * REQUESTS, and took then pops and checks the requests in that same order. An unqueued request
 * gets a 404, which lets tests prove that a failure comes back as an unsuccessful result.
 */
package com.solmelio.gansu.dao.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.http.RequestConfig;
import com.solmelio.gansu.common.network.progress.ProgressSupport.Callbacks.ProgressListener;
import com.solmelio.gansu.dao.manager.AppConfigManager;
import com.solmelio.gansu.dao.model.params.main.*;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.*;
import com.solmelio.gansu.dao.model.params.user.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * MockWebServer plays https://media-portal.example as the JVM's HTTPS proxy, trusted through the
 * trust store. Conscrypt, as the first provider, would break the JDK's TLS.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RemoteDaoTest {
    /**
     * The portal host needs no DNS entry: with the proxy properties set in startPortal, every
     * HTTPS request opens with a CONNECT to the mock server.
     */
    private static final RequestConfig CONFIG = new RequestConfig("https://media-portal.example/");
    /**
     * Answers go out first in, first out, one per recorded request, so each must be queued before
     * the call that needs it.
     */
    private static final BlockingQueue<MockResponse> ANSWERS = new LinkedBlockingQueue<>();
    private static final BlockingQueue<RecordedRequest> REQUESTS = new LinkedBlockingQueue<>();
    private static final String GOV = "/govapi/api/";
    private static final String CONFIG_API = "/configapi/api/config/";
    private static final String INTEGRAL = "/integralapi/api/integral/";
    /**
     * JUnit makes a new instance for each test method, so each test gets fresh DAOs on the
     * Robolectric application.
     */
    private final MainDao mainDao = new MainDao(RuntimeEnvironment.getApplication(), CONFIG);
    private final GovBoardDao govDao = new GovBoardDao(RuntimeEnvironment.getApplication(), CONFIG);

    @BeforeClass
    public static void startPortal() throws Exception {
        // The subject alternative name lets OkHttp's hostname check accept the portal host.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("media-portal.example").build();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("portal", certificate.certificate());
        // The trustStore property takes a file path, so the store is written out first.
        File store = File.createTempFile("portal", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "portal".toCharArray());
        }
        // This replaces the default trust store, so only this certificate is trusted. It is done
        // in the class-level setup so that it comes before the first HTTPS client is built.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "portal");

        // This is the answer to CONNECT: after sending it, the server starts TLS on the same
        // socket, which turns that socket into the tunnel.
        MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        MockWebServer server = new MockWebServer();
        // The true flag makes the server expect a CONNECT first and start TLS only after it, as a
        // proxy tunnel does.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // CONNECTs are neither recorded nor given a queued answer, so tests see only the
                // portal requests.
                if (request.getMethod().equals("CONNECT")) {
                    return tunnel;
                }
                REQUESTS.add(request);
                // poll does not block, so with nothing queued the request gets a 404.
                MockResponse answer = ANSWERS.poll();
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }

            // While setting up a tunnel, the server reads the socket policy from peek and stops
            // reading plain requests once it sees UPGRADE_TO_SSL_AT_END. Always returning the
            // tunnel therefore ends the tunnel phase after the first CONNECT, whatever ANSWERS
            // holds.
            @Override
            public MockResponse peek() {
                return tunnel;
            }
        });
        server.start();
        // The JVM's default ProxySelector, which OkHttp uses, reads these and sends every https
        // URL through the mock server.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        AppConfigManager.getInstance().setConfig(CONFIG);
    }

    @Before
    public void clearPortal() {
        // Both queues are static and survive across tests, so leftovers from an earlier test are
        // dropped here.
        ANSWERS.clear();
        REQUESTS.clear();
    }

    private static void answer(int code, String body) {
        ANSWERS.add(new MockResponse().setResponseCode(code).setBody(body));
    }

    private static RecordedRequest took(String method, String target) {
        // Takes the oldest recorded request. getPath includes the query, as in GET
        // /json/version.json, and an empty queue gives null, which makes the next line throw.
        RecordedRequest request = REQUESTS.poll();
        assertEquals(method + " " + target, request.getMethod() + " " + request.getPath());
        return request;
    }

    private static <P extends CommonParams> P filled(P params) {
        // Gives each request one known field, so form bodies and queries read userId=9.
        params.put("userId", "9");
        return params;
    }

    /** The call sends method, target and form body, and hands back the answer's data. */
    private static void expect(Supplier<? extends CommonResponse> call, String method, String target, String body) {
        // Gson reads this data object as a map in which the number 1 becomes the Double 1.0, which
        // is why Map.of("ok", 1.0) is expected below.
        answer(200, "{\"data\":{\"ok\":1}}");
        CommonResponse response = call.get();
        // The target serves as the failure message. A GET carries no body, so it expects an empty
        // string.
        assertEquals(target, body, took(method, target).getBody().readUtf8());
        assertTrue(target, response._success);
        assertEquals(target, Map.of("ok", 1.0), response.getData());
    }

    @Test
    public void callsSendTheirParamsToTheirPaths() {
        expect(mainDao::loadAppConfig, "POST", CONFIG_API + "appTpl/getClienttplData", "");
        expect(() -> mainDao.loadChannelList(filled(new ChannelListParams(""))), "POST", CONFIG_API + "channel/getChannelList", "userId=9");
        expect(() -> mainDao.loadChannelInfo(filled(new ChannelInfoParams())), "POST", CONFIG_API + "channel/getChannelById", "userId=9");
        // With false, loadSiteInfo calls the API; with true, it reads a fixed static file instead,
        // as shown further down.
        expect(() -> mainDao.loadSiteInfo(false), "GET", CONFIG_API + "site/getSiteInfo", "");
        expect(() -> mainDao.subscribe(filled(new CommonParams())), "POST", "/memberapi/api/member/subscribe", "userId=9");
        expect(() -> mainDao.loadIntegralDetail(filled(new IntegralDetailParams())), "POST", INTEGRAL + "detail/list", "userId=9");
        expect(() -> mainDao.loadPersonalIntegral(filled(new PersonalIntegralParams())), "POST", INTEGRAL + "user/query", "userId=9");
        expect(() -> mainDao.loadIntegralRule(filled(new IntegralRuleParams())), "POST", INTEGRAL + "rule/display", "userId=9");
        // Here the fields travel as a query instead of a form body.
        expect(() -> mainDao.reportOpenApp(filled(new OpenAppParams())), "GET", "/operationapi/api/operation/statistics/openApp?userId=9", "");
        expect(() -> govDao.loadBoardDetail(new GovDetailParams("42")), "GET", GOV + "getAppMessageBoradContent?id=42", "");
        expect(() -> govDao.loadBoardDomain(filled(new CommonParams())), "POST", GOV + "getAppMessageBoradDomain", "userId=9");
        expect(() -> govDao.loadBoardLeaders(filled(new CommonParams())), "GET", GOV + "getAppMessageBoradLeaderList?userId=9", "");
        expect(() -> govDao.loadBoardStatistics(filled(new CommonParams())), "GET", GOV + "appMessageBoradStatistics?userId=9", "");
        expect(() -> govDao.loadBoardDepts(filled(new CommonParams())), "GET", GOV + "getAppMessageBoradDeptList?userId=9", "");
        expect(() -> govDao.loadBoardTypes(filled(new CommonParams())), "GET", GOV + "getAppMessageBoardType?userId=9", "");
        expect(() -> govDao.addBoard(filled(new BoradEditParams())), "POST", GOV + "addAppMessageBorad", "userId=9");
        expect(() -> govDao.editBoard(filled(new BoradEditParams())), "POST", GOV + "editAppMessageBorad", "userId=9");
        // The id appears twice: appended straight onto the path, and as the form field id that
        // GovDetailParams put into its map.
        expect(() -> govDao.deleteBoard(new GovDetailParams("42")), "POST", GOV + "deleteAppMessageBorad42", "id=42");
        expect(() -> govDao.loadBoardList(filled(new BoradListParams())), "GET", GOV + "getAppMessageBoradList?userId=9", "");
        expect(() -> govDao.searchBoards(filled(new BoradSerchParams())), "POST", GOV + "getAppMessageBoradSearchList", "userId=9");

        // A 503 must come back as an unsuccessful response, not as an exception.
        answer(503, "{\"data\":1}");
        assertFalse(mainDao.subscribe(new CommonParams())._success);
    }

    @Test
    public void uploadBoardImageSendsTheFileBesideTheFields() throws Exception {
        File image = File.createTempFile("board", ".png");
        Files.writeString(image.toPath(), "PNG-BYTES");
        answer(200, "{\"data\":\"/upload/board.png\"}");
        var response = govDao.uploadBoardImage(filled(new BoradUpLoadParams(image)));
        String body = took("POST", GOV + "app/image/upload").getBody().readUtf8();
        // This matches a multipart text part: the part names userId, gives its Content-Length,
        // then a blank line and the value, with every line ending in CRLF.
        assertTrue(body, body.contains("name=\"userId\"\r\nContent-Length: 1\r\n\r\n9\r\n"));
        // The file part is named file and uses the File's own name as its filename.
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + image.getName() + "\""));
        assertTrue(body, body.contains("PNG-BYTES"));
        assertEquals("/upload/board.png", response.getData());
    }

    @Test
    public void versionUpdateAndSplashAdParseTheBodyOfTheirJsonUrls() {
        // The jsonUrl is fetched with GET beneath the base URL, and its data is parsed as a map.
        answer(200, "{\"data\":{\"version\":\"2.1\"}}");
        var version = mainDao.checkVersionUpdate(new VersionUpdateParams("json/version.json"));
        took("GET", "/json/version.json");
        assertTrue(version._success);
        assertEquals(Map.of("version", "2.1"), version.getData());

        // Malformed JSON still costs a request, but it yields _success false instead of an
        // exception.
        answer(200, "{not json");
        assertFalse(mainDao.loadSplashAd(new RequestSplashADParam("json/splash.json"))._success);
        took("GET", "/json/splash.json");
        // A 500 gives the same unsuccessful result, and its request is left in REQUESTS for
        // clearPortal.
        answer(500, "{\"data\":1}");
        assertFalse(mainDao.checkVersionUpdate(new VersionUpdateParams("json/version.json"))._success);
    }

    @Test
    public void channelListsComeFromTheApiOrAStaticJsonPath() {
        // A null jsonPath sends the child-channel request to the API as a form.
        answer(200, "{\"children\":[\"sport\"]}");
        var children = mainDao.loadChildChannelList(filled(new ChannelListParams(null)));
        assertEquals("userId=9", took("POST", CONFIG_API + "channel/getChildChannelListByCode").getBody().readUtf8());
        assertEquals(List.of("sport"), children.getList());
        assertNull(children.getChildren());

        // From a static JSON path, a channel object parses as a success.
        answer(200, "{\"id\":\"7\"}");
        assertTrue(mainDao.loadChannelList(new ChannelListParams("json/channel.json"))._success);
        took("GET", "/json/channel.json");
        // An empty list from a static child-channel file counts as a failure.
        answer(200, "{\"list\":[]}");
        assertFalse(mainDao.loadChildChannelList(new ChannelListParams("json/child.json"))._success);
        took("GET", "/json/child.json");
    }

    @Test
    public void staticJsonSucceedsOnlyByItsRule() {
        answer(200, "{\"id\":\"site-1\"}");
        assertTrue(mainDao.loadSiteInfo(true)._success);
        took("GET", "/json/config/site.sitejson");

        // Here l=3 alone gives success, while all three at zero gives failure.
        answer(200, "{\"c\":0,\"s\":0,\"l\":3}");
        assertTrue(mainDao.loadNewsVersion(new NewsVersionParams("json/news.json"))._success);
        took("GET", "/json/news.json");
        answer(200, "{\"c\":0,\"s\":0,\"l\":0}");
        assertFalse(mainDao.loadNewsVersion(new NewsVersionParams("json/news.json"))._success);
        took("GET", "/json/news.json");

        // HIGH counts as success and low as failure; the second request is left for clearPortal.
        answer(200, "{\"runType\":\"HIGH\"}");
        assertTrue(mainDao.loadRunType()._success);
        took("GET", "/json/runType.json");
        answer(200, "{\"runType\":\"low\"}");
        assertFalse(mainDao.loadRunType()._success);
    }

    @Test
    public void downloadFileWritesTheBodyOrNothing() throws Exception {
        File target = Files.createTempDirectory("download").resolve("a.txt").toFile();
        List<String> progress = new ArrayList<>();
        // Records each callback as current/total done, so that exact lists can be compared.
        ProgressListener listener = (current, total, done) -> progress.add(current + "/" + total + " " + done);
        answer(200, "hello");
        // The trailing slash is not sent: the request goes to /files/a.txt.
        assertTrue(mainDao.downloadFile(target.getPath(), "files/a.txt/", listener));
        took("GET", "/files/a.txt");
        assertEquals("hello", Files.readString(target.toPath()));
        // The 5-byte body fits one read, so there is one progress call and then the done call,
        // with the total taken from Content-Length.
        assertEquals(List.of("5/5 false", "5/5 true"), progress);

        progress.clear();
        // a.txt now exists, so downloadFile succeeds without sending a request and reports a
        // single 100/100 done call.
        assertTrue(mainDao.downloadFile(target.getPath(), "files/a.txt", listener));
        assertEquals(List.of("100/100 true"), progress);
        assertNull(REQUESTS.poll());

        File cut = new File(target.getParent(), "b.txt");
        // The connection drops mid-body, so the download fails and leaves no partial file.
        ANSWERS.add(new MockResponse().setBody("a body cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertFalse(mainDao.downloadFile(cut.getPath(), "files/b.txt", null));
        assertFalse(cut.exists());
        // A null target path gives false rather than an exception.
        assertFalse(mainDao.downloadFile(null, "files/b.txt", listener));
    }

    @Test
    public void downloadFilesStopsAtTheFirstFailure() throws Exception {
        File folder = Files.createTempDirectory("download").toFile();
        answer(200, "one");
        // Only one answer is queued: one.txt succeeds, two.txt gets the 404, and three.txt is
        // never requested.
        assertFalse(mainDao.downloadFiles(folder.getPath(), List.of("files/one.txt", "files/two.txt", "files/three.txt"), null));
        took("GET", "/files/one.txt");
        took("GET", "/files/two.txt");
        assertNull(REQUESTS.poll());
        // Files are named after the last path segment, and one.txt stays on disk after the later
        // failure.
        assertEquals("one", Files.readString(new File(folder, "one.txt").toPath()));
    }
}
