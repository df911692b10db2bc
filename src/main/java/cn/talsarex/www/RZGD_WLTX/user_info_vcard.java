/*
 * Identity step: tosumbit validates the name and ID number, then posts them with the signed-in
 * login name and a completion flag to the user-info endpoint. On a "true" reply it sets
 * CC.is_user_info_vcard and opens user_info_center. Rejected replies show the server's Message,
 * and network errors or unparsable replies show a fixed failure toast.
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

//身份认证
public class user_info_vcard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_vcard);
        // Checked because tosumbit sends MyUserInfo.LoginName with every request.
        if (!MyUserInfo.LoginTrue) {
            startActivity(new Intent(getApplicationContext(), myLogin.class));
        }
    }

    private void tosumbit() {
        String xingming = ((EditText) findViewById(R.id.txt_xingming)).getText().toString();
        String shenfenzheng = ((EditText) findViewById(R.id.txt_shenfenzheng)).getText().toString();
        // The name is checked before the ID number; an empty field shows its prompt and returns
        // without sending anything.
        if (xingming.length() == 0) {
            showMsg("请填写姓名");
            return;
        }
        if (shenfenzheng.length() == 0) {
            showMsg("请填写身份证号");
            return;
        }

        RequestParams prms = new RequestParams();
        prms.add("lgname", MyUserInfo.LoginName);
        prms.add("xingming", xingming);
        prms.add("shenfenzheng", shenfenzheng);
        // The step's completion flag travels with the data, and the tests read it back from the
        // server as "1".
        prms.add("is_user_info_vcard", "1");
        AsyncHttpClient _client = new AsyncHttpClient();
        _client.post(getApplicationContext(), "http://www.loanapp.example/Interface/refSetUserInfo.ashx", prms, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Same reply handling as login: a null parse result or a missing ResultSate throws
                // and is passed on to onFailure.
                try {
                    String response = new String(responseBody);
                    Gson json = new Gson();
                    T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                    if (Info.ResultSate.equals("true")) {
                        // The local flag is set only after the server accepts, so a refusal leaves
                        // it at its previous value.
                        CC.is_user_info_vcard = 1;
                        showMsg(Info.Message);
                        // Opens the centre without finishing, so this form stays underneath it.
                        startActivity(new Intent(getApplicationContext(), user_info_center.class));
                    } else {
                        showMsg(Info.Message);
                    }
                } catch (Exception exception) {
                    onFailure(statusCode, headers, responseBody, exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMsg("调用接口失败");
            }
        });
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), user_info_center.class));
                break;
            case R.id.btnSubmit:
                tosumbit();
                break;
        }
    }

    private void showMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
