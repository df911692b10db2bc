/*
 * Login screen: toLogin checks both fields locally, posts them to the login endpoint with
 * AsyncHttpClient and, when the JSON reply's ResultSate is "true", records the user in MyUserInfo
 * before opening MyHome. Any other reply shows the server's Message, while transport errors and
 * unparsable replies end in onFailure's fixed toast. The other buttons lead back home or to
 * myuserFindPW.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class myLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_login);
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), MainActivity1.class));
                break;
            case R.id.btnFindPW:
                startActivity(new Intent(getApplicationContext(), myuserFindPW.class));
                break;
            case R.id.btnLogin:
                toLogin();
                break;
        }
    }

    private void toLogin() {
        // Final because the response handler, which runs later, stores it as the login name.
        final String lgname = ((EditText) findViewById(R.id.txt_lgname)).getText().toString();
        String pw = ((EditText) findViewById(R.id.txt_pw)).getText().toString();
        // The phone is checked before the password, so each tap shows at most one prompt and no
        // request is sent until both are non-empty.
        if (lgname.length() == 0) {
            showMsg("请输入手机号");
        } else if (pw.length() == 0) {
            showMsg("请输入密码");
        } else {
            RequestParams prms = new RequestParams();
            prms.add("lgname", lgname);
            prms.add("pw", pw);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getApplicationContext(), "http://www.apphost.example/Interface/refUserLogin.ashx", prms,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // An empty body makes Gson return null, and a reply without ResultSate
                            // leaves that field null; either way the next line throws and the
                            // catch hands the call to onFailure.
                            try {
                                String response = new String(responseBody);
                                Gson json = new Gson();
                                T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                                if (Info.ResultSate.equals("true")) {
                                    // Set before MyHome starts, because MyHome's onCreate would
                                    // otherwise send the user straight back to this screen.
                                    MyUserInfo.LoginTrue = true;
                                    MyUserInfo.LoginName = lgname;
                                    startActivity(new Intent(getApplicationContext(), MyHome.class));
                                    // Removes login from the back stack once signed in.
                                    finish();
                                } else {
                                    showMsg(Info.Message);
                                }
                            } catch (Exception exception) {
                                onFailure(statusCode, headers, responseBody, exception);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            showMsg("调用接口失败");
                        }
                    });
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
