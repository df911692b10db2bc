/*
 * Posts the zhimafen value entered by the user, together with the login name, to the remote
 * interface, showing a wait dialog until a reply arrives. Submit runs tosumbit, which rejects an
 * empty field, opens the dialog into mDialog and sends the request. The async handler closes the
 * dialog on both success and failure. On a "true" reply it sets CC.is_user_info_contact and opens
 * user_info_yunyingshang_sq.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;
import Model.DialogThridUtils;
import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.app.Dialog;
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

//芝麻分信息保存
public class user_info_zhimafen extends AppCompatActivity
{
    /**
     * Holds the wait dialog from tosumbit so the async callbacks can close it. Each submit
     * replaces it with a new dialog.
     */
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_zhimafen);

        // When no login is present, this opens the login screen but does not finish, so this
        // screen remains beneath it.
        if (Model.MyUserInfo.LoginTrue == false)
        {
            //请先登录
            startActivity(new Intent(getApplicationContext(), myLogin.class));
        }
    }

    private void tosumbit() throws FileNotFoundException
    {
        //获取控件上的当前值
        String zhimafen = ((EditText) findViewById(R.id.txt_zhimafen)).getText().toString();
        //判断
        if (zhimafen.length() == 0) {
            showMsg("请填写芝麻分");
            return;
        }

        //附上当前用户名
        RequestParams prms = new RequestParams();
        prms.add("lgname", MyUserInfo.LoginName);
        prms.add("zhimafen", zhimafen);
        prms.add("is_user_info_contact", "1");
        //等待动画
        mDialog = DialogThridUtils.showWaitDialog(this, "加载中...", true, true);

        //调用远程借口保存这些值,查询是否保存成功？，再成功后提示注册信息
        AsyncHttpClient _client = new AsyncHttpClient();
        _client.post(getApplicationContext(), "http://www.loanportal.example/Interface/refSetUserInfo.ashx", prms, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The reply is decoded with the default charset and parsed by Gson. Only
                    // ResultSate equal to "true" counts as success.
                    String response = new String(responseBody);
                    Gson json = new Gson();
                    final T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                    if (Info.ResultSate.equals("true") == true) {
                        CC.is_user_info_contact = 1;
                        showMsg("提交成功！");

                        //保存成功，提交到 运营商验证
                        startActivity(new Intent(user_info_zhimafen.this, user_info_yunyingshang_sq.class));
                    } else {
                        Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG).show();
                    }
                    //关闭动画
                    DialogThridUtils.closeDialog(mDialog);
                } catch (Exception exception) {
                    onFailure(statusCode, headers, responseBody, exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Reached both from network errors and from the catch above, and closes the dialog
                // in either case.
                showMsg("调用接口失败");
                //关闭动画
                DialogThridUtils.closeDialog(mDialog);
            }
        });
    }

    /**
     * Return opens user_info_center. Submit runs tosumbit, and a FileNotFoundException from it is
     * only printed.
     */
    public void myClick(View v)
    {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), user_info_center.class));
                break;
            case R.id.btnSubmit:
                try {
                    tosumbit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return;
    }

    private void showMsg(String str)
    {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

}
