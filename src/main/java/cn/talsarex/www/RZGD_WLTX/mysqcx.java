/*
 * Looks up the logged-in user's application status once, about a second after the screen opens,
 * and routes to a result screen based on the reply. A Timer fires a one-shot TimerTask on its own
 * background thread, and the task posts message 1 to a Handler bound to the main thread. The
 * handler then calls GetOrderSatate, so the network callback can start activities and touch views.
 * The login name is both shown on screen and sent as the tell parameter. onDestroy cancels the
 * timer so a pending lookup cannot fire after the screen is gone.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

public class mysqcx extends AppCompatActivity {
    TextView labcxuserlg;   //放置登录的用户名
    TextView labcurorderstate;  //显示提交之后的申请进度
    /**
     * Created in a field initializer, so it binds to the main thread's Looper at construction;
     * handleMessage therefore runs on the UI thread and ignores any what other than 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                GetOrderSatate(MyUserInfo.LoginName);
            }
            super.handleMessage(msg);
        }
    };
    Timer timer = new Timer();
    /**
     * Runs on the Timer's thread, where UI work is not allowed, so it only forwards a message to
     * the handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysqcx);
        labcxuserlg = findViewById(R.id.labcxuserlg);
        labcurorderstate = findViewById(R.id.labcurorderstate);
        if (!MyUserInfo.LoginTrue) {
            startActivity(new Intent(this, myLogin.class));
            finish();
        } else {
            labcxuserlg.setText(MyUserInfo.LoginName);
            // Scheduling with a delay alone runs the task once after 1000 ms, not repeatedly; a
            // guest is sent to login and never reaches this call.
            timer.schedule(task, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here drops the task if the screen closes within the first second; the call is
        // harmless when the task already ran or was never scheduled.
        timer.cancel();
        super.onDestroy();
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(this, MyHome.class));
                finish();
                break;
            case R.id.btntomain:
                startActivity(new Intent(this, MyHome.class));
                finish();
                break;

        }
    }

    /**
     * Posts the phone number (the login name) and maps the returned ReturnValue to a destination.
     * 审核中 and 复审中 both open the waiting screen, 已通过 opens the success screen and 未通过 opens the
     * failure screen. An empty string keeps this screen and reveals the no-application panel, and
     * any other value returns home and closes this screen.
     */
    private void GetOrderSatate(String tell) {
        RequestParams prms = new RequestParams();
        prms.add("tell", tell);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getApplicationContext(), "http://www.apphost.example/interface/refGetorderstate.ashx", prms,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            Gson json = new Gson();
                            T_ResultInfo result = json.fromJson(response, T_ResultInfo.class);
                            // A null ResultSate or a null parsed result throws here, and a null
                            // ReturnValue throws at the switch; both reach onFailure through the
                            // catch.
                            if (result.ResultSate.equals("true")) {
                                String state = result.ReturnValue;
                                switch (state) {
                                    case "审核中":
                                        startActivity(new Intent(getApplicationContext(), my_sq_waite.class));
                                        break;
                                    case "复审中":
                                        startActivity(new Intent(getApplicationContext(), my_sq_waite.class));
                                        break;
                                    case "已通过":
                                        startActivity(new Intent(getApplicationContext(), my_sq_success.class));
                                        break;
                                    case "未通过":
                                        startActivity(new Intent(getApplicationContext(), my_sq_fail.class));
                                        break;
                                    case "":
                                        labcurorderstate.setText("您还未提交申请");
                                        LinearLayout ly_noexit=findViewById(R.id.ly_noexit);
                                        ly_noexit.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        startActivity(new Intent(getApplicationContext(), MyHome.class));
                                        finish();
                                        break;
                                }
                            } else {
                                // A result other than true shows the server message and opens the
                                // main screen on top of this one.
                                Toast.makeText(getApplicationContext(), result.Message, Toast.LENGTH_LONG).show();
                                startActivity(new Intent(getApplicationContext(), MainActivity1.class));
                            }
                        } catch (Exception exception) {
                            onFailure(statusCode, headers, responseBody, exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Network errors and parse failures both end on the main screen after a
                        // short toast.
                        Toast.makeText(getApplicationContext(), "调用接口失败", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getApplicationContext(), MainActivity1.class));
                    }
                });
    }

}
