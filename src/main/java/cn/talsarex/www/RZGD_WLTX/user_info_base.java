/*
 * Collects a logged-in user's employer, job title, work phone and two emergency contacts,
 * prefilling the form from the server and posting it back. onCreate sends a user who is not logged
 * in to the login screen; otherwise GetOrderInfo fetches the stored record for the login name and
 * fills the fields. Tapping a contact phone field opens the system contact picker, and
 * onActivityResult writes the chosen contact's mobile number into the matching field. On submit,
 * tosumbit validates every field, posts them, and on success sets CC.is_user_info_base to 1 and
 * opens user_info_zhimafen.
 */
package cn.talsarex.www.RZGD_WLTX;

import Model.CC;
import Model.DialogThridUtils;
import Model.MyUserInfo;
import Model.T_ResultInfo;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;

import static android.Manifest.permission.READ_CONTACTS;

public class user_info_base extends AppCompatActivity {

    /**
     * Wait dialog shown by tosumbit while its post is in flight; onSuccess closes it after either
     * outcome, and parse errors reach onFailure, which closes it too.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_base);
        // Login state comes from the static MyUserInfo; when the login screen is started this
        // activity is not finished, so it stays on the back stack.
        if(!MyUserInfo.LoginTrue){
            startActivity(new Intent(getApplicationContext(),myLogin.class));
        }else{
            GetOrderInfo(MyUserInfo.LoginName);
        }
    }


    /**
     * Request code passed to requestPermissions by mayRequestContacts when asking for
     * READ_CONTACTS.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Shared click handler for both contact phone fields: the view id picks request code 1 or 2 so
     * onActivityResult knows which field to fill; the intent is built for every click but launched
     * only for those two ids.
     */
    public void myClick_getCantact(View v) {

        Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);

        switch (v.getId()) {
            case R.id.txt_rel1tell:
                startActivityForResult(intent,1);
                break;

            case R.id.txt_rel2tell:
                startActivityForResult(intent,2);
                break;
        }

    }

    /**
     * Handles only RESULT_OK results with request codes 1 to 5, and only codes 1 and 2 write a
     * field; for other codes in that range the contact is still queried and the number dropped.
     * The managedQuery cursor is moved to its first row before getContactPhone reads
     * HAS_PHONE_NUMBER and _ID from it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 1 && requestCode <= 5 && resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
                Cursor c = managedQuery(contactData, null, null, null, null);
                c.moveToFirst();
                String phoneNum = this.getContactPhone(c);
                // Strips spaces and hyphens, so "138 0000-1111" becomes "13800001111"; an empty
                // result from getContactPhone stays empty and clears the field.
                phoneNum=phoneNum.replaceAll(" ","");
                phoneNum=phoneNum.replaceAll("-","");
                if(requestCode==1){
                    EditText txt=findViewById(R.id.txt_rel1tell);
                    txt.setText(phoneNum);
                }
                if(requestCode==2){
                    EditText txt=findViewById(R.id.txt_rel2tell);
                    txt.setText(phoneNum);
                }
            }
        }

    }

    /**
     * Returns a mobile number for the contact on the cursor's current row, or "" when the contact
     * has no phone, has no mobile-type entry, or anything throws. The loop overwrites phoneResult
     * for every mobile row, so with two mobile numbers the later row wins; other phone types are
     * ignored.
     */
    private String getContactPhone(Cursor cursor) {
        String phoneResult="";
        try {
            // Its return value is not used, so the query below runs even while the permission
            // prompt is pending; a refused read lands in the catch, which shows the permission
            // toast.
            mayRequestContacts();
            int phoneColumn = cursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int phoneNum = cursor.getInt(phoneColumn);
            // 获得联系人的ID号
            if (phoneNum > 0){
                int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String contactId = cursor.getString(idColumn);
                // 获得联系人的电话号码的cursor;
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);

                if (phones.moveToFirst()) {
                    while (phones.isAfterLast() == false) {
                        int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        int phone_type = phones.getInt(typeindex);
                        String phoneNumber = phones.getString(index);
                        switch (phone_type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                phoneResult=phoneNumber;
                                break;
                        }
                        phones.moveToNext();
                    }
                }
                // Only the phone cursor is closed here; the contact cursor came from managedQuery
                // and is managed by the activity.
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }catch (Exception exception){
            showMsg("请确认软件是否有读取通信录的权限");
            phoneResult="";
        }

        return phoneResult;
    }
    /**
     * Returns true below API 23, where runtime permissions do not exist, or when READ_CONTACTS is
     * already granted. Otherwise it requests the permission and returns false at once, before the
     * user answers; both rationale branches make the same request.
     */
    private boolean mayRequestContacts() {
        boolean bl=true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return bl;
        }

        if (checkSelfPermission(READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
                requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
            } else {
                requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
            }
            bl=false;
            return bl;
        }else{
            return bl;
        }
    }


    /**
     * Reads all seven inputs, then checks them in a fixed order: employer, work phone, title,
     * first contact name and phone, second contact name and phone. The first failure shows a toast
     * and returns before any request is made. Only emptiness and the spinner placeholder are
     * checked, not format.
     */
    private void tosumbit() throws FileNotFoundException {

        Spinner rel1Name=findViewById(R.id.rel1name);
        String inf_rel1Name=(String)rel1Name.getSelectedItem();

        EditText rel1Tell=findViewById(R.id.txt_rel1tell);
        String inf_rel1Tell=rel1Tell.getText().toString();

        Spinner rel2Name=findViewById(R.id.rel2name);
        String inf_rel2Name=(String)rel2Name.getSelectedItem();

        EditText rel2Tell=findViewById(R.id.txt_rel2tell);
        String inf_rel2Tell=rel2Tell.getText().toString();

        EditText danwei=findViewById(R.id.txt_danwei);
        String inf_danwei=danwei.getText().toString();
        EditText zhiwu=findViewById(R.id.txt_zhiwu);
        String inf_zhiwu=zhiwu.getText().toString();
        EditText danweidianhua=findViewById(R.id.txt_danweidianhua);
        String inf_danweidianhua=danweidianhua.getText().toString();
        if(inf_danwei.length()==0){
            showMsg("请填写单位");
            return;
        }
        if(inf_danweidianhua.length()==0){
            showMsg("请填写单位电话");
            return;
        }
        if(inf_zhiwu.length()==0){
            showMsg("请填写职务");
            return;
        }
        // getSelectedItem is cast to String, so the spinner adapters must hold strings; "未选" is
        // the placeholder entry that counts as no choice.
        if(inf_rel1Name.equals("未选")){
            showMsg("请选择第一紧急联系人名称");
            return;
        }
        if(inf_rel1Tell.length()==0){
            showMsg("请填写第一紧急联系人电话");
            return;
        }
        if(inf_rel2Name.equals("未选")){
            showMsg("请选择第二紧急联系人名称");
            return;
        }
        if(inf_rel2Tell.length()==0){
            showMsg("请填写第二紧急联系人电话");
            return;
        }

        RequestParams prms = new RequestParams();
        prms.add("lgname", MyUserInfo.LoginName);
        prms.add("danwei",inf_danwei);
        prms.add("danweidianhua",inf_danweidianhua);
        prms.add("zhiwu",inf_zhiwu);
        prms.add("rel1Name",inf_rel1Name);
        prms.add("rel1Tell",inf_rel1Tell);
        prms.add("rel2Name",inf_rel2Name);
        prms.add("rel2Tell",inf_rel2Tell);

        prms.add("is_user_info_base", "1");
        // The dialog is shown before posting and closed in every callback path.
        mDialog = DialogThridUtils.showWaitDialog(this, "加载中...",true, true);
        AsyncHttpClient _client = new AsyncHttpClient();
        _client.post(getApplicationContext(),
                "http://www.loanapp.example/Interface/refSetUserInfo.ashx",
                prms,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // new String(byte[]) decodes with the platform default charset.
                            String response = new String(responseBody);
                            Gson json = new Gson();
                            T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                            // Success is the string "true" in ResultSate. Setting the static
                            // CC.is_user_info_base to 1 is what makes user_info_center label this
                            // step as done.
                            if (Info.ResultSate.equals("true")) {
                                CC.is_user_info_base=1;
                                showMsg("提交成功！");
                                startActivity(new Intent(getApplicationContext(),user_info_zhimafen.class));
                            } else {
                                showMsg(Info.Message);
                            }
                            DialogThridUtils.closeDialog(mDialog);


                        } catch (Exception exception) {
                            // Parse errors, such as a non-JSON body or a null ResultSate, go to
                            // onFailure so the toast appears and the dialog still closes.
                            onFailure(statusCode, headers, responseBody, exception);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        showMsg("调用接口失败");
                        DialogThridUtils.closeDialog(mDialog);
                    }
                }

        );
    }


    /**
     * Return opens user_info_center. For submit, the checked exception from tosumbit is only
     * printed.
     */
    public void myClick(View v) {

        switch(v.getId()) {

            case R.id.mybtnReturn:
                startActivity(new Intent(getApplicationContext(),user_info_center.class));
                break;

            case R.id.btnSubmit:
                try {
                    tosumbit();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void showMsg(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Posts the login name and expects ReturnValue to be a JSON array string, of which only
     * element 0 is used. An empty array leaves the form blank, and a ResultSate other than "true"
     * does nothing. Any exception goes to onFailure, which toasts and opens MyHome; this includes
     * a missing key, since JsonObject.get returns null for it.
     */
    private void GetOrderInfo(String lgname){


        RequestParams prms = new RequestParams();
        prms.add("lgname", lgname);
        AsyncHttpClient _client = new AsyncHttpClient();
        _client.post(getApplicationContext(),
                "http://www.loanapp.example/interface/getOrderTablebyLgname.ashx",
                prms,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            Gson json = new Gson();
                            T_ResultInfo Info = json.fromJson(response, T_ResultInfo.class);
                            if (Info.ResultSate.equals("true")) {
                                String Sbody = Info.ReturnValue;
                                JsonParser parse = new JsonParser();
                                // The cast assumes an array; a JSON object here throws
                                // ClassCastException into the catch.
                                JsonArray orderArray=(JsonArray) parse.parse(Sbody);
                                if(orderArray.size()>0){
                                    JsonObject jobj=orderArray.get(0).getAsJsonObject();

                                    Spinner rel1Name=findViewById(R.id.rel1name);

                                    EditText rel1Tell=findViewById(R.id.txt_rel1tell);

                                    Spinner rel2Name=findViewById(R.id.rel2name);

                                    EditText rel2Tell=findViewById(R.id.txt_rel2tell);

                                    EditText danwei=findViewById(R.id.txt_danwei);
                                    EditText zhiwu=findViewById(R.id.txt_zhiwu);
                                    EditText danweidianhua=findViewById(R.id.txt_danweidianhua);

                                    // A JSON null prints as null without quotes and is skipped. A
                                    // string value "null" prints with its quotes, so it is not
                                    // skipped and gets written as text.
                                    if(!jobj.get("rel1Name").toString().equals("null")){
                                        setSpinnerItemSelectedByValue(rel1Name,jobj.get("rel1Name").getAsString());
                                    }
                                    if(!jobj.get("rel1Tell").toString().equals("null")){
                                        rel1Tell.setText(jobj.get("rel1Tell").getAsString());
                                    }
                                    if(!jobj.get("rel2Name").toString().equals("null")){
                                        setSpinnerItemSelectedByValue(rel2Name,jobj.get("rel2Name").getAsString());
                                    }
                                    if(!jobj.get("rel2Tell").toString().equals("null")){
                                        rel2Tell.setText(jobj.get("rel2Tell").getAsString());
                                    }

                                    if(!jobj.get("danwei").toString().equals("null")){
                                        danwei.setText(jobj.get("danwei").getAsString());
                                    }
                                    if(!jobj.get("zhiwu").toString().equals("null")){
                                        zhiwu.setText(jobj.get("zhiwu").getAsString());
                                    }
                                    if(!jobj.get("danweidianhua").toString().equals("null")){
                                        danweidianhua.setText(jobj.get("danweidianhua").getAsString());
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            onFailure(statusCode, headers, responseBody, exception);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(getApplicationContext(), "调用接口失败", Toast.LENGTH_SHORT).show();
                        // A failed or unparseable load leaves this screen for MyHome instead of
                        // showing an empty form.
                        startActivity(new Intent(getApplicationContext(),MyHome.class));
                    }
                }
        );
    }


    /**
     * Selects the first adapter item whose toString equals value and stops. If nothing matches,
     * the current selection is kept. value must be non-null because equals is called on it.
     */
    public void setSpinnerItemSelectedByValue(Spinner spinner,String value){
        SpinnerAdapter apsAdapter= spinner.getAdapter();
        int k= apsAdapter.getCount();
        for(int i=0;i<k;i++){
            if(value.equals(apsAdapter.getItem(i).toString())){
                spinner.setSelection(i);// 默认选中项
                break;
            }
        }
    }

}
