/*
 * Application-status page on activity_my_page whose return button reopens MyHome and finishes
 * itself; my_sq_success, my_sq_fail and my_sq_result inherit it with empty bodies.
 */
package cn.talsarex.www.RZGD_WLTX;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

//申请审核中；my_sq_success、my_sq_fail、my_sq_result 同样返回我的
public class my_sq_waite extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), MyHome.class));
                finish();
                break;
        }
    }
}
