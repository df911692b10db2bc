/*
 * Collects a loan application from a logged-in user, checks it field by field and posts it as form
 * parameters to a remote handler. onCreate sends a guest to the login screen. For a logged-in user
 * it locks the phone field to the login name and reads the application type from the launching
 * Intent into sqType. The submit button runs tosumbit, which stops at the first failed check with
 * a toast, or sends the request and handles the JSON reply asynchronously. sqType is the only
 * state carried from startup to submission.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

public class mysq extends AppCompatActivity {

    private Spinner sp;
    private TextView tv;
    private String sqType;
    private EditText txt_shouji;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysq);
        sp = findViewById(R.id.sp_JinE);
        tv = findViewById(R.id.labjieduanjine);

        txt_shouji = findViewById(R.id.txt_shouji);
        // A guest is sent to the login activity and this one is finished, so getRequestINFO never
        // runs and sqType is never read.
        if (!MyUserInfo.LoginTrue) {
            startActivity(new Intent(getApplicationContext(), myLogin.class));
            finish();
        } else {
            if (MyUserInfo.LoginTrue) {
                // The login name is used as the phone number and the field is disabled, so the
                // submitted shouji comes from the account rather than from typing.
                txt_shouji.setText(MyUserInfo.LoginName);
                txt_shouji.setEnabled(false);
            }
            getRequestINFO();
        }
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(this, MainActivity1.class));
                break;
            case R.id.btnSQ:
                try {
                    tosumbit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Reads every field fresh from the views at click time, then validates in a fixed order. Name,
     * phone, unit and position must be non-empty, and the five rating spinners must not still show
     * the 未选 placeholder. Only after that is the phone length checked. Just the first failure is
     * reported: an empty position plus a 7-digit phone shows only the position message. The loan
     * amount, gender and unit phone are sent without any check.
     */
    private void tosumbit() throws FileNotFoundException {
        //获取下拉框的值
        String jiekuanjine = (String) ((Spinner) findViewById(R.id.sp_JinE)).getSelectedItem();
        String xingming = ((EditText) findViewById(R.id.txt_fuwushangPW)).getText().toString();
        String xingbie = (String) ((Spinner) findViewById(R.id.sp_xingbie)).getSelectedItem();
        String shouji = ((EditText) findViewById(R.id.txt_shouji)).getText().toString();
        String danwei = ((EditText) findViewById(R.id.txt_danwei)).getText().toString();
        String zhiwu = ((EditText) findViewById(R.id.txt_zhiwu)).getText().toString();
        String danweidianhua = ((EditText) findViewById(R.id.txt_danweidianhua)).getText().toString();
        String zhimafen=(String) ((Spinner) findViewById(R.id.sp_zhimafen)).getSelectedItem();
        String huabeiedu=(String) ((Spinner) findViewById(R.id.sp_huabeiedu)).getSelectedItem();
        String jiebeiedu=(String) ((Spinner) findViewById(R.id.sp_jiebeiedu)).getSelectedItem();
        String jiedaibaoedu=(String) ((Spinner) findViewById(R.id.sp_jiedaibaoedu)).getSelectedItem();
        String xinyongkaedu=(String) ((Spinner) findViewById(R.id.sp_xinyongkaedu)).getSelectedItem();

        if (xingming.length() == 0) {
            showMsg("请填写姓名");
        } else if (shouji.length() == 0) {
            showMsg("请填写手机");
        } else if (danwei.length() == 0) {
            showMsg("请填写单位");
        } else if (zhiwu.length() == 0) {
            showMsg("请填写职务");
        }else if(zhimafen.equals("未选")){
            showMsg("请选择芝麻分");
        }else if(huabeiedu.equals("未选")){
            showMsg("请选择花呗额度");
        }else if(jiebeiedu.equals("未选")){
            showMsg("请选择借呗额度");
        }else if(jiedaibaoedu.equals("未选")){
            showMsg("请选择借贷宝额度");
        }else if(xinyongkaedu.equals("未选")){
            showMsg("请选择信用卡额度");
        }
        else if (shouji.length() != 11) {
            showMsg("请填写正确的手机号");
        } else {
            // The parameter keys are the names the remote handler reads; sqType is null here if
            // the launching Intent carried no extras.
            RequestParams prms = new RequestParams();
            //key-value参数对
            prms.add("jiekuanjine", jiekuanjine);
            prms.add("xingming", xingming);
            prms.add("xingbie", xingbie);
            prms.add("shouji",shouji);
            prms.add("danwei", danwei);
            prms.add("zhiwu", zhiwu);
            prms.add("danweidianhua", danweidianhua);
            prms.add("zhimafen", zhimafen);
            prms.add("huabeiedu",huabeiedu);
            prms.add("jiebeiedu",jiebeiedu);
            prms.add("jiedaibaoedu", jiedaibaoedu);
            prms.add("xinyongkaedu",xinyongkaedu);
            prms.add("sqType", sqType);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(getApplicationContext(), "http://www.apphost.example/interface/refSQ.ashx", prms,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            try {
                                // The body is decoded with the platform default charset before
                                // Gson maps the JSON onto T_ResultInfo.
                                String response = new String(responseBody);
                                Gson json = new Gson();
                                T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                                String s = Info.ResultSate;
                                // Comparing from the literal means a null ResultSate does not
                                // throw; it falls to the else branch and just shows Message.
                                if ("true".equals(s)) {
                                    Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG).show();
                                    // On success the server's message is shown and the main screen
                                    // is opened on top of this one.
                                    startActivity(new Intent(mysq.this, MainActivity1.class));
                                } else {
                                    Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception exception) {
                                // Parse errors are routed to the same failure toast as a network
                                // error, for example Gson returning null for an empty body and
                                // Info then being dereferenced.
                                onFailure(statusCode, headers, responseBody, exception);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            Toast.makeText(getApplicationContext(), "调用接口失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void showMsg(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Copies the sqType extra from the launching Intent. When the Intent has no extras,
     * getExtras() returns null, the exception is swallowed and sqType stays null for the later
     * request.
     */
    private void getRequestINFO() {
        try {
            sqType = getIntent().getExtras().getString("sqType");
        } catch (Exception e) {
        }
    }

}
