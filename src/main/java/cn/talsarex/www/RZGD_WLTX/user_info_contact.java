/*
 * Collects names and phone numbers for five contacts (father, mother, friend, spouse and
 * colleague, going by the messages). It lets the user fill each phone field from the system
 * contact picker, then posts the whole form to a remote interface. Tapping a phone field calls
 * myClick_getCantact, which launches the picker with a request code from 1 to 5. onActivityResult
 * maps that code back to the same field and fills it with a mobile number found by
 * getContactPhone. Submit runs tosumbit, which requires every field to be non-empty, sends the
 * form with MyUserInfo.LoginName, and on a "true" reply sets CC.is_user_info_contact and opens
 * user_info_yunyingshang.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;
import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

import static android.Manifest.permission.READ_CONTACTS;

public class user_info_contact extends AppCompatActivity
{
    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_contact);

        // Without a login, the login screen is opened and this activity finishes, so the form
        // can't be used. The layout has already been set by then.
        if (Model.MyUserInfo.LoginTrue == false) {
            //请先登录
            startActivity(new Intent(getApplicationContext(), myLogin.class));
            finish();
        }
    }


    /**
     * Click handler for the five phone fields. The request code records which field was tapped so
     * onActivityResult can write the picked number back into it. Example: tapping txt_MuqinTell
     * starts the picker with code 2, and the result is later written into txt_MuqinTell.
     */
    public void myClick_getCantact(View v)
    {
        // ACTION_PICK on the contacts URI returns the chosen contact's URI in the result Intent's
        // data, which onActivityResult then queries.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.ContactsContract.Contacts.CONTENT_URI);

        switch (v.getId()) {
            case R.id.txt_zxqssj://父亲
                startActivityForResult(intent, 1);
                break;
            case R.id.txt_MuqinTell://母亲
                startActivityForResult(intent, 2);
                break;
            case R.id.txt_PengyouTell://朋友
                startActivityForResult(intent, 3);
                break;
            case R.id.txt_PeiouTell:
                startActivityForResult(intent, 4);
                break;
            case R.id.txt_tsqssj:
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 1 to 5 with RESULT_OK go further. A cancelled pick or any other request
        // returns without touching the fields, and the empty branch lets the accepted case fall
        // through.
        if (requestCode >= 1 && requestCode <= 5 && resultCode == RESULT_OK)
        {

        }
        else {
            return;
        }
        // 查询系统联系人信息
        // 解析数据
        switch (resultCode)
        {
            case RESULT_OK:
                Uri contactData = data.getData();

                // managedQuery returns a cursor over the picked contact's row. moveToFirst
                // positions it there so getContactPhone can read its columns.
                Cursor cursor = managedQuery(contactData, null, null, null, null);

                cursor.moveToFirst();

                // getContactPhone returns "" when the contact has no mobile number or the lookup
                // throws, so in that case the field is cleared.
                String phone = getContactPhone(cursor);
                // Spaces and hyphens are stripped, so "123 4567-890" becomes "1234567890".
                phone = phone.replaceAll(" ", "");
                phone = phone.replaceAll("-", "");

                // Each code maps back to the field that launched the picker in myClick_getCantact.
                if (requestCode == 1)
                {
                    EditText txt = findViewById(R.id.txt_zxqssj);
                    txt.setText(phone);
                }

                if (requestCode == 2)
                {
                    EditText txt = findViewById(R.id.txt_MuqinTell);
                    txt.setText(phone);
                }
                if (requestCode == 3)
                {
                    EditText txt = findViewById(R.id.txt_PengyouTell);
                    txt.setText(phone);
                }
                if (requestCode == 4)
                {
                    EditText txt = findViewById(R.id.txt_PeiouTell);
                    txt.setText(phone);
                }
                if (requestCode == 5)
                {
                    EditText txt = findViewById(R.id.txt_tsqssj);
                    txt.setText(phone);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取联系人的电话号码
     */
    private String getContactPhone(Cursor cursor)
    {
        String phoneResult = "";
        try
        {
            //先请求读取联系人权限
            mayRequestContacts();
            int phoneColumn = cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int phoneNum = cursor.getInt(phoneColumn);

            if (phoneNum > 0)
            {
                // 获得联系人的ID号
                int idColumn = cursor
                        .getColumnIndex(ContactsContract.Contacts._ID);
                String contactId = cursor.getString(idColumn);
                // 获得联系人电话的cursor
                Cursor phone = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                                + contactId, null, null);
                if (phone.moveToFirst())
                {
                    // The loop visits every phone row, and a later mobile row overwrites an
                    // earlier one.
                    for (; !phone.isAfterLast(); phone.moveToNext())
                    {
                        int index = phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int typeindex = phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        int phone_type = phone.getInt(typeindex);
                        String phoneNumber = phone.getString(index);
                        switch (phone_type)
                        {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:// 手机号码
                                phoneResult = phoneNumber;
                                break;
                        }
                    }
                }
                // The phone cursor is closed here, but only on the path that opened it (phoneNum >
                // 0).
                if (!phone.isClosed())
                {
                    phone.close();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure yields "", so the caller's replaceAll calls always work on a non-null
            // string.
            showMsg("请确认软件是否有读取通讯录的权限");
            phoneResult = "";
        }
        return phoneResult;
    }


    /**
     * Returns true when the OS is older than Android M or the permission is already held.
     * Otherwise it fires a request and returns false before the user answers. Both branches of the
     * rationale check make the same request.
     */
    private boolean mayRequestContacts()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }
        if (checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        if (shouldShowRequestPermissionRationale(READ_CONTACTS))
        {
            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        else
        {
            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }


    /**
     * Reads all ten fields and stops at the first empty one with a message naming it. Checks run
     * name before phone for each contact in a fixed order, so with both father fields empty only
     * the father-name message shows.
     */
    private void tosumbit() throws FileNotFoundException
    {
        //获取控件上的当前值
        String zxqsxm=((EditText)findViewById(R.id.txt_zxqsxm)).getText().toString();//1
        String zxqssj=((EditText)findViewById(R.id.txt_zxqssj)).getText().toString();
        String Muqinname = ((EditText) findViewById(R.id.txt_MuqinName)).getText().toString();//3
        String MuqinTell = ((EditText) findViewById(R.id.txt_MuqinTell)).getText().toString();
        String Pengyouname = ((EditText) findViewById(R.id.txt_PengyouName)).getText().toString();//5
        String PengyouTell = ((EditText) findViewById(R.id.txt_PengyouTell)).getText().toString();
        String peiouname = ((EditText) findViewById(R.id.txt_PeiouName)).getText().toString();//7
        String peiouTell = ((EditText) findViewById(R.id.txt_PeiouTell)).getText().toString();
        String tspyxm= ((EditText) findViewById(R.id.txt_tspyxm)).getText().toString();//9
        String tsqssj=((EditText)findViewById(R.id.txt_tsqssj)).getText().toString();

        //判断
        if (zxqsxm.length() == 0)
        {
            showMsg("请填写 父亲姓名");
            return;
        }

        if (zxqssj.length() ==0)
        {
            showMsg("请填写 父亲电话");
            return;
        }

        if (Muqinname.length() ==0)
        {
            showMsg("请填写 母亲姓名");
            return;
        }

        if (MuqinTell.length() ==0)
        {
            showMsg("请填写 母亲电话");
            return;
        }
        if (Pengyouname.length() ==0)
        {
            showMsg("请填写 朋友姓名");
            return;
        }

        if (PengyouTell.length() ==0)
        {
            showMsg("请填写 朋友电话");
            return;
        }

        if (peiouname.length() ==0)
        {
            showMsg("请填写 配偶姓名");
            return;
        }

        if (peiouTell.length() ==0)
        {
            showMsg("请填写 配偶电话");
            return;
        }

        if (tspyxm.length() ==0)
        {
            showMsg("请填写 同事姓名");
            return;
        }

        if (tsqssj.length() ==0)
        {
            showMsg("请填写同事电话");
            return;
        }

        //附上当前用户名
        RequestParams prms = new RequestParams();
        prms.add("lgname", MyUserInfo.LoginName);
        prms.add("zxqsxm", zxqsxm);
        prms.add("zxqssj", zxqssj);
        prms.add("MuqinName", Muqinname);
        prms.add("MuqinTell", MuqinTell);
        prms.add("PengyouName", Pengyouname);
        prms.add("PengyouTell", PengyouTell);
        prms.add("PeiouName", peiouname);
        prms.add("PeiouTell", peiouTell);
        prms.add("tspyxm", tspyxm);
        prms.add("tsqssj", tsqssj);
        prms.add("is_user_info_contact", "1");
        //调用远程借口保存这些值,查询是否保存成功？，再成功后提示注册信息
        AsyncHttpClient _client = new AsyncHttpClient();
        // The post is asynchronous: tosumbit returns at once, and the handler below runs later
        // with the response.
        _client.post(getApplicationContext(), "http://www.loanportal.example/Interface/refSetUserInfo.ashx", prms, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    // The body is decoded with the platform default charset and parsed by Gson
                    // into T_ResultInfo. Success is signalled only by ResultSate equalling the
                    // string "true".
                    String response = new String(responseBody);
                    Gson json = new Gson();
                    final T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                    if (Info.ResultSate.equals("true") == true) {
                        // Sets the shared CC flag so other code reading CC can see this section
                        // has been saved.
                        CC.is_user_info_contact = 1;
                        showMsg(Info.Message);

                        //保存成功，提交到 运营商验证
                        startActivity(new Intent(getApplicationContext(), user_info_yunyingshang.class));

                    }
                    else {
                        Toast.makeText(getApplicationContext(), Info.Message, Toast.LENGTH_LONG ).show();
                    }
                }
                catch (Exception exception)
                {
                    // A parse error or null field is routed to onFailure, so the user sees the
                    // same generic failure toast as for a network error.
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
     * Return opens user_info_center. Submit only starts validation and the async post, and any
     * FileNotFoundException from tosumbit is just printed.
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

    private void showMsg(String astr)
    {
        Toast.makeText(getApplicationContext(), astr, Toast.LENGTH_LONG).show();
    }

    /**
     * A back key-down opens user_info_center instead of running the default back handling, and
     * returns false. All other keys go to the default handler.
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event)
    {
        boolean result = false;
        if(KeyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(getApplicationContext(), user_info_center.class));
        }
        else
        {
            result = super.onKeyDown(KeyCode, event);
        }
        return result;
    }
}
