/*
 * Robolectric tests that drive the screens by clicking their views and then check two sides: the
 * toasts and started activities in the app, and what reached the LoanBackend maps on the server.
 * One static backend is started on the first setUp and reused, and its maps and the app's static
 * state are reset before every test. Replies arrive asynchronously, so each step waits in waitFor,
 * which idles the main looper until the expected toast or start appears. next() consumes the
 * started-activity queue, so a test takes each screen it starts in order. The nested Contacts
 * provider answers contact-picker lookups.
 */
package cn.talsarex.www.RZGD_WLTX;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.CC;
import Model.MyUserInfo;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.LoanBackend;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The jobs, from their screens, against the backend stand-in in stubs/.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The account that setUp seeds into backend.passwords before each test.
     */
    private static final String PHONE = "13800000000";
    private static final String PW = "123456";
    /**
     * Static so one server outlives the per-test instances; it is started lazily in setUp and
     * stopped once in tearDown.
     */
    private static LoanBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // JUnit creates a new instance for each test, so the static backend is built and started
        // only by the first setUp.
        if (backend == null) {
            backend = new LoanBackend();
            backend.start();
        }
        // All server data is cleared and then only PHONE with PW is registered, so no test sees
        // another test's accounts, profiles or applications.
        backend.passwords.clear();
        backend.userInfo.clear();
        backend.applications.clear();
        backend.passwords.put(PHONE, PW);
        // These statics live as long as the JVM and would otherwise carry sign-in and verification
        // state from one test into the next.
        MyUserInfo.LoginTrue = false;
        MyUserInfo.LoginName = "";
        CC.is_user_info_vcard = CC.is_user_info_base = CC.is_user_info_contact = CC.is_user_info_yunyingshang = 0;
        app = RuntimeEnvironment.getApplication();
        // Contact picking needs READ_CONTACTS; the provider is registered under the contacts
        // authority so lookups made after a pick reach Contacts below.
        shadowOf(app).grantPermissions(READ_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
    }

    @AfterClass
    public static void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void launcherOpensWithItsViewsAndSignedOutScreensSendToLogin() {
        // Index 0 of the amount spinner is "1000" and the term spinner has three entries; while
        // signed out, MyHome must start myLogin and finish itself.
        MainActivity1 home = open(MainActivity1.class);
        assertEquals("1000", ((Spinner) home.findViewById(R.id.sp_selJinE)).getSelectedItem());
        assertEquals(3, ((Spinner) home.findViewById(R.id.sp_selqixian)).getCount());
        click(home, R.id.btn_myhome);
        MyHome myHome = follow(next(MyHome.class));
        next(myLogin.class);
        assertTrue(myHome.isFinishing());
    }

    @Test
    public void signInOpensMyHomeAndTheWrongPasswordIsRefused() {
        // A wrong password gets the server's message, starts no screen and leaves the sign-in flag
        // false.
        assertEquals("手机号或密码错误", signIn("654321"));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertEquals(false, MyUserInfo.LoginTrue);

        // The right password opens MyHome, whose label shows the stored login name.
        signIn(PW);
        MyHome myHome = follow(next(MyHome.class));
        assertEquals(PHONE, MyUserInfo.LoginName);
        assertEquals(PHONE, text(myHome, R.id.labuserlg));
    }

    @Test
    public void emptyFieldsAreRefusedWithTheirMessage() {
        // With both fields empty only the phone prompt appears; once the phone is typed, the
        // password prompt follows.
        myLogin login = open(myLogin.class);
        assertEquals("请输入手机号", clickForToast(login, R.id.btnLogin));
        type(login, R.id.txt_lgname, PHONE);
        assertEquals("请输入密码", clickForToast(login, R.id.btnLogin));

        signedIn();
        mysq sq = fillApplication();
        ((Spinner) sq.findViewById(R.id.sp_jiebeiedu)).setSelection(0);
        // Index 0 of this spinner counts as not chosen and is refused with its own prompt.
        assertEquals("请选择借呗额度", clickForToast(sq, R.id.btnSQ));
        user_info_vcard vcard = open(user_info_vcard.class);
        type(vcard, R.id.txt_xingming, "张三");
        assertEquals("请填写身份证号", clickForToast(vcard, R.id.btnSubmit));
        // An empty carrier password is refused before any request is made.
        assertEquals("请输入您手机的服务商密码", clickForToast(open(user_info_yunyingshang_sq.class), R.id.btnSubmit));
        // None of the refused forms may have reached the server.
        assertEquals(null, backend.latest(PHONE));
        assertEquals(null, backend.userInfo.get(PHONE));
    }

    @Test
    public void unreachableBackendShowsItsMessage() throws Exception {
        // With the server down, login falls into onFailure's fixed message; finally restarts the
        // server because later tests share the static backend.
        backend.stop();
        try {
            myLogin login = open(myLogin.class);
            type(login, R.id.txt_lgname, PHONE);
            type(login, R.id.txt_pw, PW);
            assertEquals("调用接口失败", clickForToast(login, R.id.btnLogin));
        } finally {
            backend.start();
        }
    }

    @Test
    public void homeSendsTheChosenAmountAndTermFromTheVerificationCentre() {
        signedIn();
        // All four flags are preset on the server so the centre treats every step as done.
        for (String step : new String[]{"base", "vcard", "contact", "yunyingshang"}) {
            backend.userInfo.computeIfAbsent(PHONE, k -> new HashMap<>()).put("is_user_info_" + step, "1");
        }
        // Amount index 2 and term index 1 must reach the server as 5000 and the six-month term,
        // carried by CC.selJinE and CC.selqixian.
        MainActivity1 home = open(MainActivity1.class);
        ((Spinner) home.findViewById(R.id.sp_selJinE)).setSelection(2);
        ((Spinner) home.findViewById(R.id.sp_selqixian)).setSelection(1);
        click(home, R.id.btn_tosq);
        user_info_center center = follow(next(user_info_center.class));
        // The centre fills its labels from a reply, so the test waits until the last step reads
        // verified before submitting.
        waitFor(() -> "已认证>".equals(text(center, R.id.textView3d)));
        assertEquals("申请已提交，请等待审核", clickForToast(center, R.id.btntosq2));
        next(my_sq_result.class);
        assertEquals("5000", backend.latest(PHONE).get("jiekuanjine"));
        assertEquals("6个月", backend.latest(PHONE).get("FenQi"));
        assertEquals("审核中", backend.latest(PHONE).get("state"));

        // home is still alive, so its quick-apply button can be clicked; its label travels as the
        // sqType extra.
        click(home, R.id.btn_mysq);
        Intent quick = next(mysq.class);
        assertEquals("快速申请", quick.getStringExtra("sqType"));
    }

    @Test
    public void myHomeOpensEachScreenItLists() {
        signedIn();
        MyHome myHome = open(MyHome.class);
        // Buttons and expected screens are paired by index; each next() consumes one start, so a
        // wrong pairing fails at its own index.
        int[] buttons = {R.id.btn_user_center, R.id.btn_mysqcx, R.id.btn_editpw, R.id.btn_user_contact, R.id.mybtnReturn};
        Class<?>[] screens = {user_info_center.class, mysqcx.class, myuserEditpw.class, user_info_contact.class, MainActivity1.class};
        for (int i = 0; i < buttons.length; i++) {
            click(myHome, buttons[i]);
            next(screens[i]);
        }
    }

    @Test
    public void resetPasswordSignsInWithTheNewOneAndNotTheOld() {
        myLogin login = open(myLogin.class);
        click(login, R.id.btnFindPW);
        myuserFindPW find = follow(next(myuserFindPW.class));
        type(find, R.id.txttell, PHONE);
        // The server replaces the password and the screen moves on to MyHome; the new password is
        // then read directly from backend.passwords.
        assertEquals("新密码已发送到您的手机", clickForToast(find, R.id.btnSubmit));
        next(MyHome.class);
        String newPw = backend.passwords.get(PHONE);
        assertNotEquals(PW, newPw);
        // The old password must now be refused and the new one accepted.
        assertEquals("手机号或密码错误", signIn(PW));
        signIn(newPw);
        next(MyHome.class);
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        signedIn();
        myuserEditpw edit = open(myuserEditpw.class);
        // A wrong old password is refused and changes nothing; retyping the right one stores the
        // new password.
        type(edit, R.id.txt_jiumima, "000000");
        type(edit, R.id.txt_xinmima1, "abcdef");
        assertEquals("旧密码不正确", clickForToast(edit, R.id.btnSubmit));
        type(edit, R.id.txt_jiumima, PW);
        assertEquals("密码修改成功", clickForToast(edit, R.id.btnSubmit));
        assertEquals("abcdef", backend.passwords.get(PHONE));
    }

    @Test
    public void quickApplicationSendsEveryFieldAndOnlyOneAtATime() {
        signedIn();
        // Each spinner index set in fillApplication maps to a value asserted below, e.g. amount
        // index 1 gives 3000 and credit-card index 4 gives the top band.
        mysq sq = fillApplication();
        assertEquals("申请已提交，请等待审核", clickForToast(sq, R.id.btnSQ));
        next(MainActivity1.class);
        Map<String, String> sent = backend.latest(PHONE);
        assertEquals("3000", sent.get("jiekuanjine"));
        assertEquals("李四", sent.get("xingming"));
        assertEquals("女", sent.get("xingbie"));
        assertEquals(PHONE, sent.get("shouji"));
        assertEquals("某公司", sent.get("danwei"));
        assertEquals("会计", sent.get("zhiwu"));
        assertEquals("01012345678", sent.get("danweidianhua"));
        assertEquals("700以上", sent.get("zhimafen"));
        assertEquals("无", sent.get("huabeiedu"));
        assertEquals("5000以下", sent.get("jiebeiedu"));
        assertEquals("5000-20000", sent.get("jiedaibaoedu"));
        assertEquals("20000以上", sent.get("xinyongkaedu"));
        assertEquals("快速申请", sent.get("sqType"));

        // A second submit while one application is pending is refused, and the server still holds
        // only one.
        assertEquals("您已有申请正在审核中", clickForToast(sq, R.id.btnSQ));
        assertEquals(1, backend.applications.get(PHONE).size());
    }

    @Test
    public void statusQueryLeadsWhereEachStateSendsIt() {
        signedIn();
        // With no application, the query screen reveals ly_noexit and shows the login name once
        // its reply has been handled.
        mysqcx none = open(mysqcx.class);
        waitFor(() -> none.findViewById(R.id.ly_noexit).getVisibility() == View.VISIBLE);
        assertEquals("您还未提交申请", text(none, R.id.labcurorderstate));
        assertEquals(PHONE, text(none, R.id.labcxuserlg));

        String[] states = {"审核中", "复审中", "已通过", "未通过"};
        Class<?>[] screens = {my_sq_waite.class, my_sq_waite.class, my_sq_success.class, my_sq_fail.class};
        // One empty application is stored so setState has a record to change; each state must send
        // a freshly opened query screen to its page, and both pending states lead to my_sq_waite.
        List<Map<String, String>> list = new ArrayList<>();
        list.add(new HashMap<>());
        backend.applications.put(PHONE, list);
        for (int i = 0; i < states.length; i++) {
            backend.setState(PHONE, states[i]);
            open(mysqcx.class);
            next(screens[i]);
        }
    }

    @Test
    public void verificationCentreShowsTheStepsAndRefusesWhileOneIsMissing() {
        signedIn();
        // Only the base and contact flags are set, so labels 3b and 3c read verified while 3a and
        // 3d do not, and submitting is refused with the identity prompt.
        Map<String, String> info = new HashMap<>();
        info.put("is_user_info_base", "1");
        info.put("is_user_info_contact", "1");
        backend.userInfo.put(PHONE, info);
        user_info_center center = open(user_info_center.class);
        waitFor(() -> "已认证>".equals(text(center, R.id.textView3b)));
        assertEquals("未认证>", text(center, R.id.textView3a));
        assertEquals("已认证>", text(center, R.id.textView3c));
        assertEquals("未认证>", text(center, R.id.textView3d));
        assertEquals("请先完成身份认证", clickForToast(center, R.id.btntosq2));
        assertEquals(null, backend.latest(PHONE));

        // btn_user_cantact opens user_info_zhimafen and btn_user_yunyingshang opens
        // user_info_yunyingshang_sq directly.
        int[] buttons = {R.id.btn_user_vcard, R.id.btn_user_base, R.id.btn_user_cantact, R.id.btn_user_yunyingshang, R.id.btn_help_sxht};
        Class<?>[] screens = {user_info_vcard.class, user_info_base.class, user_info_zhimafen.class, user_info_yunyingshang_sq.class, my_help_sxht.class};
        for (int i = 0; i < buttons.length; i++) {
            click(center, buttons[i]);
            next(screens[i]);
        }
    }

    @Test
    public void identityStepIsStored() {
        signedIn();
        user_info_vcard vcard = open(user_info_vcard.class);
        type(vcard, R.id.txt_xingming, "张三");
        type(vcard, R.id.txt_shenfenzheng, "110101199001011234");
        // Success must set the local flag and store both the ID number and the step flag on the
        // server.
        assertEquals("提交成功", clickForToast(vcard, R.id.btnSubmit));
        next(user_info_center.class);
        assertEquals(1, CC.is_user_info_vcard);
        assertEquals("110101199001011234", backend.userInfo.get(PHONE).get("shenfenzheng"));
        assertEquals("1", backend.userInfo.get(PHONE).get("is_user_info_vcard"));
    }

    @Test
    public void baseStepTakesPickedMobileNumbersAndComesBackOnReopening() {
        signedIn();
        user_info_base base = open(user_info_base.class);
        type(base, R.id.txt_danwei, "某公司");
        type(base, R.id.txt_zhiwu, "会计");
        type(base, R.id.txt_danweidianhua, "01012345678");
        ((Spinner) base.findViewById(R.id.rel1name)).setSelection(1);
        // pick goes through the contact picker; the field must end up with the mobile number,
        // without the provider's dash and space.
        pick(base, R.id.txt_rel1tell, "13911112222");
        assertEquals("13911112222", text(base, R.id.txt_rel1tell));
        // With only the first contact filled in, submit is refused with the second contact's
        // prompt.
        assertEquals("请选择第二紧急联系人名称", clickForToast(base, R.id.btnSubmit));
        ((Spinner) base.findViewById(R.id.rel2name)).setSelection(4);
        pick(base, R.id.txt_rel2tell, "13933334444");
        // Success moves on to the sesame-score step and sets the base flag on the server.
        assertEquals("提交成功！", clickForToast(base, R.id.btnSubmit));
        next(user_info_zhimafen.class);
        assertEquals("1", backend.userInfo.get(PHONE).get("is_user_info_base"));

        // Reopening loads the saved values from the server, so the test waits for the employer
        // field before checking the rest, including relation indexes 1 and 4 restored by value.
        user_info_base again = open(user_info_base.class);
        waitFor(() -> "某公司".equals(text(again, R.id.txt_danwei)));
        assertEquals("会计", text(again, R.id.txt_zhiwu));
        assertEquals("01012345678", text(again, R.id.txt_danweidianhua));
        assertEquals("父母", ((Spinner) again.findViewById(R.id.rel1name)).getSelectedItem());
        assertEquals("13911112222", text(again, R.id.txt_rel1tell));
        assertEquals("朋友", ((Spinner) again.findViewById(R.id.rel2name)).getSelectedItem());
        assertEquals("13933334444", text(again, R.id.txt_rel2tell));
    }

    @Test
    public void sesameScoreStepIsStored() {
        signedIn();
        user_info_zhimafen zhimafen = open(user_info_zhimafen.class);
        // This step sets is_user_info_contact on the server and moves on to the carrier
        // authorisation form.
        type(zhimafen, R.id.txt_zhimafen, "680");
        assertEquals("提交成功！", clickForToast(zhimafen, R.id.btnSubmit));
        next(user_info_yunyingshang_sq.class);
        assertEquals("680", backend.userInfo.get(PHONE).get("zhimafen"));
        assertEquals("1", backend.userInfo.get(PHONE).get("is_user_info_contact"));
    }

    @Test
    public void carrierAuthorisationIsStored() {
        signedIn();
        user_info_yunyingshang yys = open(user_info_yunyingshang.class);
        // The help page's return must go back to user_info_yunyingshang through the override in
        // my_help_yyssqxy.
        click(yys, R.id.btn_help_yyssqxy);
        my_help_yyssqxy help = follow(next(my_help_yyssqxy.class));
        click(help, R.id.mybtnReturn);
        next(user_info_yunyingshang.class);
        // Submit on the outer carrier screen only opens the form; the password is sent from
        // user_info_yunyingshang_sq.
        click(yys, R.id.btnSubmit);
        user_info_yunyingshang_sq sq = follow(next(user_info_yunyingshang_sq.class));
        type(sq, R.id.txt_fuwushangPW, "servicepw");
        assertEquals("提交成功", clickForToast(sq, R.id.btnSubmit));
        next(user_info_center.class);
        assertEquals(1, CC.is_user_info_yunyingshang);
        assertEquals("servicepw", backend.userInfo.get(PHONE).get("fuwushangPW"));
        assertEquals("1", backend.userInfo.get(PHONE).get("is_user_info_yunyingshang"));
    }

    @Test
    public void contactsStepTakesFivePickedNumbersAndTenFields() throws Exception {
        signedIn();
        user_info_contact contact = open(user_info_contact.class);
        int[] names = {R.id.txt_zxqsxm, R.id.txt_MuqinName, R.id.txt_PengyouName, R.id.txt_PeiouName, R.id.txt_tspyxm};
        int[] tells = {R.id.txt_zxqssj, R.id.txt_MuqinTell, R.id.txt_PengyouTell, R.id.txt_PeiouTell, R.id.txt_tsqssj};
        String[] nameKeys = {"zxqsxm", "MuqinName", "PengyouName", "PeiouName", "tspyxm"};
        String[] tellKeys = {"zxqssj", "MuqinTell", "PengyouTell", "PeiouTell", "tsqssj"};
        // Contact i gets the name 姓名i and, through the picker, the mobile 1390000000i, e.g.
        // 13900000003 for i = 3; both must be stored under the keys at the same index.
        for (int i = 0; i < 5; i++) {
            type(contact, names[i], "姓名" + i);
            pick(contact, tells[i], "1390000000" + i);
        }
        assertEquals("提交成功", clickForToast(contact, R.id.btnSubmit));
        next(user_info_yunyingshang.class);
        for (int i = 0; i < 5; i++) {
            assertEquals("姓名" + i, backend.userInfo.get(PHONE).get(nameKeys[i]));
            assertEquals("1390000000" + i, backend.userInfo.get(PHONE).get(tellKeys[i]));
        }

        // a backend that answers with an empty body
        backend.stop();
        // Replaces the backend with a server on loopback port 80 that answers 200 with no body
        // (length -1); the screen must treat that like an unreachable server.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        empty.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        empty.start();
        try {
            assertEquals("调用接口失败", clickForToast(contact, R.id.btnSubmit));
        } finally {
            // Restores the shared backend for later tests even if the assertion failed.
            empty.stop(0);
            backend.start();
        }
    }

    // the device's contacts: contact N has a home number and the mobile number N, written with a dash and a space
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Lookup of the picked contact: the row's _ID is the URI's last path segment and
            // HAS_PHONE_NUMBER is 1, reporting that the contact has phone numbers.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{uri.getLastPathSegment(), 1});
                return c;
            }
            // Any other query is the phone lookup; keeping only the selection's digits recovers
            // the contact id, which needs at least seven digits for the substrings below.
            String id = selection.replaceAll("\\D", "");
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
            // Type 1 is a home number and type 2 is the mobile, written with separators, e.g.
            // 13911112222 becomes 139-1111 2222; the tests expect the mobile row's digits.
            c.addRow(new Object[]{"010 8888 9999", 1});
            c.addRow(new Object[]{id.substring(0, 3) + "-" + id.substring(3, 7) + " " + id.substring(7), 2});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns the latest toast text, or null when login succeeded without one; toasts are reset
     * first so an older toast cannot end the wait. The MyHome start stays queued for the caller.
     */
    private String signIn(String pw) {
        myLogin login = open(myLogin.class);
        type(login, R.id.txt_lgname, PHONE);
        type(login, R.id.txt_pw, pw);
        ShadowToast.reset();
        click(login, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Consumes the MyHome start so the test's own next() calls see only later screens.
     */
    private void signedIn() {
        signIn(PW);
        next(MyHome.class);
    }

    private mysq fillApplication() {
        // mysq is built with the sqType extra that MainActivity1 would send; the form is filled
        // but not submitted.
        Intent intent = new Intent(app, mysq.class).putExtra("sqType", "快速申请");
        mysq sq = Robolectric.buildActivity(mysq.class, intent).setup().get();
        ((Spinner) sq.findViewById(R.id.sp_JinE)).setSelection(1);
        type(sq, R.id.txt_fuwushangPW, "李四");
        ((Spinner) sq.findViewById(R.id.sp_xingbie)).setSelection(1);
        type(sq, R.id.txt_danwei, "某公司");
        type(sq, R.id.txt_zhiwu, "会计");
        type(sq, R.id.txt_danweidianhua, "01012345678");
        ((Spinner) sq.findViewById(R.id.sp_zhimafen)).setSelection(3);
        ((Spinner) sq.findViewById(R.id.sp_huabeiedu)).setSelection(1);
        ((Spinner) sq.findViewById(R.id.sp_jiebeiedu)).setSelection(2);
        ((Spinner) sq.findViewById(R.id.sp_jiedaibaoedu)).setSelection(3);
        ((Spinner) sq.findViewById(R.id.sp_xinyongkaedu)).setSelection(4);
        return sq;
    }

    // taps a phone field and picks contact N from the device's contacts
    private void pick(Activity a, int id, String n) {
        // The picker intent names no target class, hence next(null); the result then hands back a
        // contact URI ending in n, which Contacts turns into n's mobile number.
        click(a, id);
        Intent picker = next(null);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, n)));
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so any redirect or request
        // made in onCreate has already fired.
        return Robolectric.buildActivity(screen).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Intent intent) {
        try {
            // Rebuilds the screen that a started intent names and passes the intent along so its
            // extras arrive; an unknown class fails the test.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // the next screen started, waiting for the backend's answer; of the given class unless null
    private Intent next(Class<?> screen) {
        // Waits for a start and then removes it from the queue, so the following call returns the
        // one after it; a null class skips the target check.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    private String clickForToast(Activity a, int id) {
        // Reset first so only a toast caused by this click ends the wait.
        ShadowToast.reset();
        click(a, id);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls for up to 20 s, running queued main-looper tasks (which include the HTTP
        // callbacks) and then sleeping 10 ms, so an answer that never comes takes about 2000
        // rounds before the final assert fails.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
