/*
 * Requests a password reset for the typed phone number without requiring a login, and sends the
 * app's name from string resources in the same request. The reply is parsed as T_ResultInfo. A
 * true ResultSate sets a static flag on CC, shows the message, opens MyHome and closes this
 * screen; anything else just shows the server message.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;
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

public class myuserFindPW extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myuser_find_pw);
    }
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                // Back opens login and finishes, so this screen does not stay beneath it.
                startActivity(new Intent(getApplicationContext(),myLogin.class));
                finish();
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
     * No check is made on the phone text, so an empty or malformed number is still posted and the
     * server's reply message is what the user sees.
     */
    private void tosumbit() throws FileNotFoundException {
        EditText txttell=findViewById(R.id.txttell);
        String tell=txttell.getText().toString();
        RequestParams prms = new RequestParams();
        prms.add("tell", tell);
        prms.add("AName",getString(R.string.app_name));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getApplicationContext(), "http://www.apphost.example/Interface/refRestUserPW.ashx", prms,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            Gson json = new Gson();
                            final T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                            // A null ResultSate or an unparsable body throws here, and the catch
                            // routes it to onFailure's generic message.
                            if (Info.ResultSate.equals("true")) {
                                CC.is_user_info_yunyingshang = 1;
                                showMsg(Info.Message);
                                startActivity(new Intent(getApplicationContext(),MyHome.class));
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
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        toast.show();
    }
}
