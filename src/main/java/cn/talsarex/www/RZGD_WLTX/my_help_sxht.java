/*
 * Static help page on the shared activity_my_page layout; its return button reopens
 * user_info_center and finishes this page, and subclasses override myClick to return elsewhere.
 */
package cn.talsarex.www.RZGD_WLTX;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

//授信合同
public class my_help_sxht extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), user_info_center.class));
                finish();
                break;
        }
    }
}
