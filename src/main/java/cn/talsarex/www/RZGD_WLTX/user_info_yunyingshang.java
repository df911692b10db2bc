/*
 * A screen in the user-info flow that requires a login and routes its buttons to other activities.
 * Submit opens user_info_yunyingshang_sq rather than posting anything from here, the help button
 * opens my_help_yyssqxy, and return goes to user_info_center. showMsg shows a long toast built on
 * the application context.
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

public class user_info_yunyingshang extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_yunyingshang);

        // When no login is present, this opens the login screen but does not finish, so this
        // activity stays on the back stack beneath it.
        if (Model.MyUserInfo.LoginTrue == false)
        {
            //请先登录
            startActivity(new Intent(getApplicationContext(), myLogin.class));
        }
    }


    void tosumbit() throws FileNotFoundException
    {
        //获取控件上的当前值

        String fuwushangPW=((EditText)findViewById(R.id.txt_fuwushangPW)).getText().toString();
        //判断
        if (fuwushangPW.length() ==0)
        {
            showMsg("请输入您手机的服务商密码");
            return;
        }

        //附上当前用户名
        RequestParams prms = new RequestParams();
        prms.add("lgname", MyUserInfo.LoginName);
        prms.add("fuwushangPW", fuwushangPW);
        prms.add("is_user_info_yunyingshang", "1");
        //调用远程借口保存这些值,查询是否保存成功？，再成功后提示注册信息
        AsyncHttpClient _client = new AsyncHttpClient();
        _client.post(getApplicationContext(), "http://www.loanportal.example/Interface/refSetUserInfo.ashx", prms, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    String response = new String(responseBody);
                    Gson json = new Gson();
                    final T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                    if (Info.ResultSate.equals("true") == true) {
                        CC.is_user_info_yunyingshang = 1;
                        Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG ).show();
                        startActivity(new Intent(getApplicationContext(), user_info_center.class));
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG ).show();
                    }
                }
                catch (Exception exception)
                {
                    onFailure(statusCode, headers, responseBody, exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Toast.makeText(getApplicationContext(), "调用接口失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each button starts a new activity without finishing this one, so pressing back from the new
     * screen returns here. Unlisted view IDs are ignored.
     */
    public void myClick(View v)
    {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), user_info_center.class));
                break;
            case R.id.btnSubmit:
                startActivity(new Intent(getApplicationContext(), user_info_yunyingshang_sq.class));
                break;

            case R.id.btn_help_yyssqxy:
                startActivity(new Intent(getApplicationContext(), my_help_yyssqxy.class));
                break;

            default:
                break;
        }
        return;
    }

    /**
     * Uses the application context, so the toast does not depend on this activity still being
     * alive when it is shown from an async callback.
     */
    private void showMsg(String astr)
    {
        Toast.makeText(getApplicationContext(), astr, Toast.LENGTH_LONG).show();
    }

}
