// Stand-in for the app's backend, the ASP.NET handlers on www.apphost.example, www.loanportal.example
// and www.loanapp.example, which can't be had here: a small working server on 127.0.0.1:80 with one
// in-memory store, answering each handler as ../shared/BACKEND.md describes (stubs/hosts points the names here).
// Start it alone with: java backend.LoanBackend PHONE:PASSWORD ...
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoanBackend {
    private static final String[] STEPS = {"base", "vcard", "contact", "yunyingshang"};
    private static final String[] BASE = {"rel1Name", "rel1Tell", "rel2Name", "rel2Tell", "danwei", "zhiwu", "danweidianhua"};

    // phone -> password
    public final Map<String, String> passwords = new HashMap<>();
    // phone -> every field its verification steps saved, is_user_info_X=1 among them
    public final Map<String, Map<String, String>> userInfo = new HashMap<>();
    // phone -> its applications, oldest first; each holds its fields and its "state"
    public final Map<String, List<Map<String, String>>> applications = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    // accounts as PHONE:PASSWORD
    public LoanBackend(String... accounts) {
        for (String account : accounts) {
            String[] a = account.split(":", 2);
            passwords.put(a[0], a[1]);
        }
    }

    public static void main(String[] args) throws IOException {
        new LoanBackend(args).start();
        System.out.println("backend stand-in listening on 127.0.0.1:80");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // the back office's review: moves the phone's latest application on
    public synchronized void setState(String phone, String state) {
        latest(phone).put("state", state);
    }

    public synchronized Map<String, String> latest(String phone) {
        List<Map<String, String>> list = applications.get(phone);
        return list == null ? null : list.get(list.size() - 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[] answer;
        synchronized (this) {
            answer = answer(ex.getRequestURI().getPath().toLowerCase(), form);
        }
        byte[] out;
        if (answer == null) {
            out = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, out.length);
        } else {
            Map<String, String> result = new LinkedHashMap<>();
            result.put("ResultSate", answer[0]);
            result.put("Message", answer[1]);
            result.put("ReturnValue", answer[2]);
            out = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
        }
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // {ResultSate, Message, ReturnValue}, or null for an unknown path
    private String[] answer(String path, Map<String, String> f) {
        String lgname = f.get("lgname");
        switch (path) {
            case "/interface/refuserlogin.ashx":
                if (lgname != null && passwords.containsKey(lgname) && passwords.get(lgname).equals(f.get("pw"))) {
                    return ok("登录成功", "");
                }
                return fail("手机号或密码错误");
            case "/interface/refrestuserpw.ashx": {
                String tell = f.get("tell");
                if (tell == null || !passwords.containsKey(tell)) {
                    return fail("该手机号未注册");
                }
                String pw = String.valueOf(100000 + random.nextInt(900000));
                passwords.put(tell, pw);
                System.out.println("SMS to " + tell + ": 【" + f.get("AName") + "】您的新密码是 " + pw);
                return ok("新密码已发送到您的手机", "");
            }
            case "/interface/refediteuserpw.ashx":
                if (lgname != null && passwords.containsKey(lgname) && passwords.get(lgname).equals(f.get("pwold"))) {
                    passwords.put(lgname, f.get("pw"));
                    return ok("密码修改成功", "");
                }
                return fail("旧密码不正确");
            case "/interface/refsq.ashx":
                return apply(f.get("shouji"), f);
            case "/interface/refgetorderstate.ashx": {
                Map<String, String> app = latest(f.get("tell"));
                return ok("", app == null ? "" : app.get("state"));
            }
            case "/interface/refsetuserinfo.ashx": {
                if (lgname == null || !passwords.containsKey(lgname)) {
                    return fail("用户不存在");
                }
                Map<String, String> info = userInfo.computeIfAbsent(lgname, k -> new HashMap<>());
                if ("tosqnow".equals(f.get("doinf"))) {
                    for (String step : STEPS) {
                        if (!"1".equals(info.get("is_user_info_" + step))) {
                            return fail("请先完成全部认证");
                        }
                    }
                    Map<String, String> app = new HashMap<>();
                    app.put("jiekuanjine", f.get("jiekuanjine"));
                    app.put("FenQi", f.get("FenQi"));
                    app.put("AName", f.get("AName"));
                    return apply(lgname, app);
                }
                f.remove("lgname");
                info.putAll(f);
                return ok("提交成功", "");
            }
            case "/interface/getordertablebylgname.ashx": {
                if (lgname == null || !passwords.containsKey(lgname)) {
                    return ok("", "[]");
                }
                Map<String, String> info = userInfo.getOrDefault(lgname, new HashMap<>());
                Map<String, String> row = new LinkedHashMap<>();
                for (String key : BASE) {
                    row.put(key, info.get(key));
                }
                return ok("", new GsonBuilder().serializeNulls().create().toJson(List.of(row)));
            }
            case "/interface/reggetusercompleteinfo.ashx": {
                Map<String, String> info = userInfo.getOrDefault(lgname, new HashMap<>());
                List<String> done = new ArrayList<>();
                for (String step : STEPS) {
                    done.add("1".equals(info.get("is_user_info_" + step)) ? "1" : "0");
                }
                return ok("", String.join("|", done));
            }
            default:
                return null;
        }
    }

    // records an application in state 审核中, unless the phone has one open
    private String[] apply(String phone, Map<String, String> fields) {
        Map<String, String> open = latest(phone);
        if (open != null && ("审核中".equals(open.get("state")) || "复审中".equals(open.get("state")))) {
            return fail("您已有申请正在审核中");
        }
        Map<String, String> app = new HashMap<>(fields);
        app.put("state", "审核中");
        applications.computeIfAbsent(phone, k -> new ArrayList<>()).add(app);
        return ok("申请已提交，请等待审核", "");
    }

    private static String[] ok(String message, String value) {
        return new String[]{"true", message, value};
    }

    private static String[] fail(String message) {
        return new String[]{"false", message, ""};
    }
}
