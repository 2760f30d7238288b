/*
 * Replacement servers for tests and the start command, not the real services: one HTTP server on
 * 127.0.0.1, started once by ReplacementServers.start(). It points the app at itself through the
 * system properties meelan.server and meelan.account.publickey (read by ServerSetting). When
 * meelan.server is given already (the build gives it to the tests, so that classes loaded before
 * start() read it too), it listens on that port; else on an ephemeral one. It serves
 * the account server (/account/communication, /account/account, /account/help), the app API server
 * (/app/..., /analytics; its store page /store/apps/details) and the upload and file servers (/files, /slicedfiles, GET of any stored
 * path); the other servers join it through register(). The IM server (stubs.im.ImServer) is
 * reached in-process; its accounts and groups are this API server's.
 */
package com.silkroadpk.meelan.stubs.server;

import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.Executors;

public final class ReplacementServers {
    private static ReplacementServers instance;

    private final HttpServer server;
    private final String baseUrl;
    private final SessionStore sessions = new SessionStore();
    private final AccountServer account;
    private final ApiServer api;
    private final UploadServer uploads = new UploadServer();

    private ReplacementServers() throws Exception {
        String given = System.getProperty("meelan.server");
        int port = given == null ? 0 : Integer.parseInt(given.substring(given.lastIndexOf(':') + 1));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        // The kit wraps its 16-byte session key with RSA/ECB/PKCS1 under a 512-bit key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();

        account = new AccountServer(sessions, pair.getPrivate(), baseUrl);
        register("/account/communication", account);
        register("/account/account", account);
        register("/account/help", exchange -> {
            byte[] page = "<html><body><h1>Help</h1><p>Account help (replacement server).</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            OutputStream os = exchange.getResponseBody();
            os.write(page);
            os.close();
        });
        api = new ApiServer(sessions, account, baseUrl);
        ImServer.get().setDirectory(ImServer.directoryOf(api));
        register("/app/", api);
        register("/analytics", api);
        register("/store/apps/details", api.settings()::storePage);
        register("/files", uploads);
        register("/slicedfiles", uploads);
        register("/", uploads);
        server.start();

        System.setProperty("meelan.server", baseUrl);
        System.setProperty("meelan.account.publickey", pub.getModulus().toString(16) + ":" + pub.getPublicExponent().toString(16));
    }

    /** Starts the servers on the first call; later calls return the same instance. */
    public static synchronized ReplacementServers start() {
        if (instance == null) {
            try {
                instance = new ReplacementServers();
            } catch (Exception e) {
                throw new IllegalStateException("replacement servers failed to start", e);
            }
        }
        return instance;
    }

    /** "http://127.0.0.1:PORT", the value of meelan.server. */
    public String baseUrl() {
        return baseUrl;
    }

    public SessionStore sessions() {
        return sessions;
    }

    public AccountServer account() {
        return account;
    }

    public ApiServer api() {
        return api;
    }

    public UploadServer uploads() {
        return uploads;
    }

    /** Serves path (and the paths under it) with handler on the same server. */
    public void register(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }
}
