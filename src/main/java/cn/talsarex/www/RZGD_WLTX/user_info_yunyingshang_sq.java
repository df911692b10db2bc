/*
 * Carrier authorisation form: submit runs the inherited tosumbit, whose declared
 * FileNotFoundException is only printed, and every other click goes to the parent's myClick.
 */
package cn.talsarex.www.RZGD_WLTX;

import android.view.View;

import java.io.FileNotFoundException;

//运营商授权：提交服务商密码，用 user_info_yunyingshang 的 tosumbit()
public class user_info_yunyingshang_sq extends user_info_yunyingshang {

    @Override
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                try {
                    tosumbit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.myClick(v);
                break;
        }
    }
}
