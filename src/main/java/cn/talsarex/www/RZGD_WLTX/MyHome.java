/*
 * Signed-in user's hub: onCreate sends the user to myLogin when MyUserInfo says no one is signed
 * in and otherwise shows the login name, and myClick opens one screen per button.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.MyUserInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

//我的
public class MyHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        // The layout is set first so findViewById works in the else branch; finish() after
        // starting login drops this screen, so back does not return to a signed-out hub.
        if (!MyUserInfo.LoginTrue) {
            startActivity(new Intent(getApplicationContext(), myLogin.class));
            finish();
        } else {
            ((TextView) findViewById(R.id.labuserlg)).setText(MyUserInfo.LoginName);
        }
    }

    public void myClick(View v) {
        // Unknown ids fall through and do nothing; none of these starts finishes this screen, so
        // it stays below the screen it opens.
        switch (v.getId()) {
            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(), MainActivity1.class));
                break;
            case R.id.btn_user_center:
                startActivity(new Intent(getApplicationContext(), user_info_center.class));
                break;
            case R.id.btn_mysqcx:
                startActivity(new Intent(getApplicationContext(), mysqcx.class));
                break;
            case R.id.btn_editpw:
                startActivity(new Intent(getApplicationContext(), myuserEditpw.class));
                break;
            case R.id.btn_user_contact:
                startActivity(new Intent(getApplicationContext(), user_info_contact.class));
                break;
        }
    }
}
