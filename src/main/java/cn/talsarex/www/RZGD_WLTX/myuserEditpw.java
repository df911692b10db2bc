/*
 * Changes the logged-in user's password by posting the login name, the new password and the old
 * one to a remote handler, then acting on its JSON reply. tosumbit only checks that both fields
 * are non-empty; whether the old password matches is left to the server. A true result sets a
 * static flag on CC, shows the server message, opens user_info_center and closes this screen. Any
 * other reply only shows the message.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;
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

import java.io.FileNotFoundException;

public class myuserEditpw extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myuser_editpw);
        // Only starts the login screen; nothing else here reads the login state until submit takes
        // LoginName.
        if (!MyUserInfo.LoginTrue) {
            startActivity(new Intent(getApplicationContext(), myLogin.class));
        }
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(),MyHome.class));
                break;
            case R.id.btnSubmit:
                try {
                    tosumbit();
                } catch (FileNotFoundException e) {
                    showMsg(e.getMessage());
                }
                break;
        }
    }

    /**
     * Fields are read at click time, and the old password is checked first, so with both empty
     * only its message appears. No confirmation field is compared, and any non-empty text is sent
     * as typed.
     */
    private void tosumbit() throws FileNotFoundException {
        String jiumima = ((EditText) findViewById(R.id.txt_jiumima)).getText().toString();
        String xinmima1 = ((EditText) findViewById(R.id.txt_xinmima1)).getText().toString();

        if (jiumima.length() == 0) {
            showMsg("请输入您的旧密码");
        } else if (xinmima1.length() == 0) {
            showMsg("请输入您的新密码");
        } else {
            RequestParams prms = new RequestParams();
            prms.add("lgname", MyUserInfo.LoginName);
            prms.add("pw", xinmima1);
            prms.add("pwold", jiumima);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getApplicationContext(), "http://www.apphost.example/Interface/refEditeUserPW.ashx", prms,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            try {
                                String response = new String(responseBody);
                                Gson json = new Gson();
                                final T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                                // Calling equals on a null ResultSate throws, and the catch turns
                                // that into the generic failure message rather than the server's
                                // text.
                                if (Info.ResultSate.equals("true")) {
                                    CC.is_user_info_yunyingshang = 1;
                                    showMsg(Info.Message);
                                    startActivity(new Intent(getApplicationContext(),user_info_center.class));
                                    finish();
                                } else {
                                    showMsg(Info.Message);
                                }
                            } catch (Exception exception) {
                                // Parse errors share the network-failure message, so a malformed
                                // reply and no reply look the same to the user.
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
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        toast.show();
    }
}
