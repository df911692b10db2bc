/*
 * Home screen: the apply button copies both spinner choices into CC and opens user_info_center,
 * the quick-apply button opens mysq with its own label as the sqType extra, and btn_myhome opens
 * MyHome.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

//首页：选借款金额和期限
public class MainActivity1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tosq:
                // These casts need the spinners to hold Strings; the values stay in CC until a
                // later screen reads them.
                CC.selJinE = (String) ((Spinner) findViewById(R.id.sp_selJinE)).getSelectedItem();
                CC.selqixian = (String) ((Spinner) findViewById(R.id.sp_selqixian)).getSelectedItem();
                startActivity(new Intent(getApplicationContext(), user_info_center.class));
                break;
            case R.id.btn_mysq:
                Intent intent = new Intent(getApplicationContext(), mysq.class);
                intent.putExtra("sqType", ((Button) v).getText().toString());
                startActivity(intent);
                break;
            case R.id.btn_myhome:
                startActivity(new Intent(getApplicationContext(), MyHome.class));
                break;
        }
    }
}
