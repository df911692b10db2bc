/*
 * Hub screen for a logged-in user: it shows four completion flags held in static CC and sends the
 * final application. onCreate redirects to login when not logged in; otherwise it wires the submit
 * button and calls GetUserC. GetUserC fetches a pipe-separated status string, stores the four
 * flags in CC and refreshes the labels through checkComp. The submit button names the first
 * unfinished step, or posts the request and keeps itself disabled until the server answers.
 * myClick opens each step's screen, and the Back key goes to MyHome.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;
import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

public class user_info_center extends AppCompatActivity {

    /**
     * Status labels in the order a = vcard, b = base, c = contact, d = yunyingshang. They are
     * assigned only in the logged-in branch of onCreate and stay null otherwise.
     */
    TextView textView3a;
    TextView textView3b;
    TextView textView3c;
    TextView textView3d;
    Button btntosq2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_center);

        // The login activity is started without finishing this one.
        if(!MyUserInfo.LoginTrue){
            startActivity(new Intent(getApplicationContext(),myLogin.class));

        }else{
            textView3a=findViewById(R.id.textView3a);
            textView3b=findViewById(R.id.textView3b);
            textView3c=findViewById(R.id.textView3c);
            textView3d=findViewById(R.id.textView3d);

            btntosq2=findViewById(R.id.btntosq2);
            btntosq2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        tosumbit();
                    } catch (FileNotFoundException e) {
                        showMsg(e.getMessage());
                    }
                }
            });
            try {
                GetUserC();
            } catch (FileNotFoundException e) {
                showMsg(e.getMessage());
            }
        }

    }

    public void myClick(View v) {

        switch(v.getId()) {

            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(),MyHome.class));
                break;
            case R.id.btn_user_vcard:
                startActivity(new Intent(getApplicationContext(),user_info_vcard.class));
                break;
            case R.id.btn_user_base:
                startActivity(new Intent(getApplicationContext(),user_info_base.class));
                break;
            // This button opens user_info_zhimafen, the same screen user_info_base moves to after
            // a successful save.
            case R.id.btn_user_cantact:
                startActivity(new Intent(getApplicationContext(),user_info_zhimafen.class));

                break;
            case R.id.btn_user_yunyingshang:
                startActivity(new Intent(getApplicationContext(),user_info_yunyingshang_sq.class));
                break;
            case R.id.btn_help_sxht:
                startActivity(new Intent(getApplicationContext(),my_help_sxht.class));
                break;

        }
    }

    /**
     * Any flag value other than 1 shows the second text. It reads the label fields, so it may run
     * only after onCreate has assigned them.
     */
    private void checkComp(){
        if(CC.is_user_info_vcard==1){
            textView3a.setText("已认证>");
        }else{
            textView3a.setText("未认证>");
        }
        if(CC.is_user_info_base==1){
            textView3b.setText("已认证>");
        }else{
            textView3b.setText("未认证>");
        }
        if(CC.is_user_info_contact==1){
            textView3c.setText("已认证>");
        }else{
            textView3c.setText("未认证>");
        }
        if(CC.is_user_info_yunyingshang==1){
            textView3d.setText("已认证>");
        }else{
            textView3d.setText("未认证>");
        }
        if(CC.is_user_info_base==1 && CC.is_user_info_vcard==1 && CC.is_user_info_contact==1 &&
           CC.is_user_info_yunyingshang==1){
        }
    }

    /**
     * checkComp runs first so the labels match the flags being tested. The steps are checked in a
     * fixed order, vcard, base, contact, yunyingshang, each tested for exactly 0, and the first
     * match is the only message shown.
     */
    private void tosumbit() throws FileNotFoundException {
        checkComp();
        if (CC.is_user_info_vcard==0){
            showMsg("请先完成身份认证");
        }else if (CC.is_user_info_base==0){
            showMsg("请先完成基本信息");
        }else if (CC.is_user_info_contact==0){
            showMsg("请先完成芝麻分");
        }else if (CC.is_user_info_yunyingshang==0){
            showMsg("请先完成运营商授权");
        }else{
            // Disabling blocks a second submission while the post is pending. Every non-success
            // path enables the button again; on success it stays disabled and my_sq_result opens.
            btntosq2.setEnabled(false);

            RequestParams prms = new RequestParams();
            prms.add("lgname", MyUserInfo.LoginName);
            // The amount and term are read from static CC, and the app name is sent as AName.
            prms.add("jiekuanjine",CC.selJinE);
            prms.add("FenQi",CC.selqixian);
            prms.add("doinf","tosqnow");
            prms.add("AName",getString(R.string.app_name));
            AsyncHttpClient _client = new AsyncHttpClient();
            _client.post(getApplicationContext(),
                    "http://www.loanapp.example/Interface/refSetUserInfo.ashx",
                    prms,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try{
                                String response = new String(responseBody);
                                Gson json = new Gson();

                                T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                                if (Info.ResultSate.equals("true")) {
                                    Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG).show();
                                    startActivity(new Intent(getApplicationContext(),my_sq_result.class));
                                } else {
                                    Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG).show();
                                    btntosq2.setEnabled(true);
                                }
                            }catch (Exception exception){
                                showMsg(exception.getMessage());
                                btntosq2.setEnabled(true);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(getApplicationContext(), "调用接口失败", Toast.LENGTH_SHORT).show();
                            btntosq2.setEnabled(true);
                        }
                    }
            );
        }

    }

    private void showMsg(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    private void GetUserC() throws FileNotFoundException {

        RequestParams prms = new RequestParams();
        prms.add("lgname", MyUserInfo.LoginName);

        AsyncHttpClient _client = new AsyncHttpClient();
        _client.post(getApplicationContext(),
                "http://www.loanapp.example/Interface/regGetUserCompleteinfo.ashx",
                prms,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try{
                            String response = new String(responseBody);
                            Gson json = new Gson();
                            T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                            if (Info.ResultSate.equals("true")) {
                                // split takes a regex, so the pipe is escaped. The positions map
                                // base, vcard, contact, yunyingshang, unlike the label order:
                                // "1|0|1|0" sets base=1, vcard=0, contact=1, yunyingshang=0.
                                String[] ary=Info.ReturnValue.split("\\|");
                                // With fewer than four parts nothing changes. A non-numeric part
                                // throws NumberFormatException into the catch, and the flags
                                // assigned before it keep their new values.
                                if(ary.length>=4){
                                    CC.is_user_info_base=Integer.valueOf(ary[0]);
                                    CC.is_user_info_vcard=Integer.valueOf(ary[1]);
                                    CC.is_user_info_contact=Integer.valueOf(ary[2]);
                                    CC.is_user_info_yunyingshang=Integer.valueOf(ary[3]);
                                    checkComp();
                                }

                            }
                        }catch (Exception exception){
                            showMsg("错误"+exception.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(getApplicationContext(), "调用接口失败", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * A Back press opens MyHome and returns without calling the default handler, so this activity
     * is not closed; every other key goes to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            startActivity(new Intent(getApplicationContext(),MyHome.class));
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
