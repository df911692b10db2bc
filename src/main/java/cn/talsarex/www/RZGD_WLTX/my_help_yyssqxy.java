/*
 * Same page as my_help_sxht, reusing its onCreate, but its return button goes back to
 * user_info_yunyingshang.
 */
package cn.talsarex.www.RZGD_WLTX;

import android.content.Intent;
import android.view.View;

//运营商授权协议：同授信合同，返回运营商认证
public class my_help_yyssqxy extends my_help_sxht {

    @Override
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), user_info_yunyingshang.class));
                finish();
                break;
        }
    }
}
