/*
 * Registers a new account by phone number. The user requests a check code, which disables the code
 * button under a 60-second countdown, then submits the phone, the code and a password entered
 * twice. Both requests go through HttpUtil.post with this activity as callback, and onResult
 * routes each reply by its request id. The codeId from a successful code reply is sent with the
 * registration. On success, the returned user data is saved as the current account and the screen
 * closes.
 */
package com.qz.liang.toumaps.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.PasswdEncoder;
import com.qz.liang.toumaps.util.RegexValidator;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.http.HttpUtil;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.timer.CountdownTimer;
import com.qz.liang.toumaps.util.timer.CountdownListener;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;
import com.qz.liang.toumaps.widget.dialog.TouMapsProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements OnClickListener,HttpCallback,CountdownListener{

    /**
     * Null whenever no countdown is active; resetCodeButton stops the timer and clears this field.
     */
    private CountdownTimer countdownTimer=null;

    private Button codeButton=null;

    /**
     * Passed with each post and matched in onResult to choose the handler, so the two values must
     * differ.
     */
    private final int codeRequestId=10;
    private final int registerRequestId=20;

    /**
     * Template for the countdown label; each "{sec}" is replaced with the seconds remaining.
     */
    private String countdownFormat=null;

    private boolean codeRequesting=false;

    /**
     * -1 until a successful code reply stores the server id; registration sends whatever value is
     * here.
     */
    private int codeId=-1;

    /**
     * Set once validation passes and cleared when the register reply arrives, so taps in between
     * only get a "wait" toast.
     */
    private boolean registering=false;

    private TouMapsProgressDialog progressDialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getResources().getText(R.string.register).toString());
        findViewById(R.id.back).setOnClickListener(this);

        countdownFormat=getString(R.string.back_wrok_count);
        codeButton=(Button)findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);

        findViewById(R.id.btn_submit).setOnClickListener(this);

        progressDialog=new TouMapsProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running when the activity closes is stopped here.
        if(countdownTimer!=null){
            countdownTimer.stopTimer();
        }
        super.onDestroy();
    }

    /**
     * 处理注册结果
     */
    private void handleRegisterResponse(String resultStr){
        // Cleared before parsing, so a null parse result still unblocks another attempt.
        registering=false;
        progressDialog.dismiss();
        ApiResponse ar=ApiResponse.parse(resultStr);
        if(ar==null){
            ToastUtil.showToast(this,getString(R.string.req_fail_try_again),Toast.LENGTH_SHORT);
        }else{
            JSONObject obj=ar.getBodyObject();
            if(ar.isSuccess()){
                // The body is turned into a UserInfo; it is saved only when non-null, but the
                // screen closes on success either way.
                UserInfo ui=UserInfo.fromJsonObject(obj);
                ToastUtil.showToast(this,getString(R.string.register_success),Toast.LENGTH_SHORT);
                if(ui!=null){
                    AppPreferences ap=new AppPreferences(this);
                    ap.saveAccount(ui);
                }
                finish();
            }else{
                // Defaults mean "field was fine". The reads go in the order phone, code, exist,
                // and a missing key throws and skips the rest. For example,
                // {"phone":true,"code":false} sets code false before "exist" throws, so the code
                // error is shown.
                boolean phone=true;
                boolean code=true;
                boolean existPhone=false;
                if(obj!=null){
                    try {
                        phone=obj.getBoolean("phone");
                        code=obj.getBoolean("code");
                        existPhone=obj.getBoolean("exist");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Only one reason is shown, checked in the order: bad phone, bad code, phone
                // taken, then generic failure.
                if(phone==false){
                    ToastUtil.showToast(this,getString(R.string.phone_num_err),Toast.LENGTH_SHORT);
                }else if(code==false){
                    ToastUtil.showToast(this,getString(R.string.check_code_err),Toast.LENGTH_SHORT);
                }else if(existPhone==true){
                    ToastUtil.showToast(this,getString(R.string.phone_exist),Toast.LENGTH_SHORT);
                }else{
                    ToastUtil.showToast(this,getString(R.string.register_fail),Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private void requestCheckCode(){
        // This guards only a pending request; once the reply arrives, the countdown still keeps
        // the button disabled.
        if(codeRequesting) {
            ToastUtil.showToast(this, getString(R.string.wait), Toast.LENGTH_SHORT);
            return;
        }

        String phone=((EditText)findViewById(R.id.et_phone)).getText().toString().trim();
        if(phone.equals("")){
            ToastUtil.showToast(this,getString(R.string.hint_phone),Toast.LENGTH_SHORT);
            return;
        }else if(!RegexValidator.isMobileNumber(phone)){
            ToastUtil.showToast(this,getString(R.string.phone_num_err),Toast.LENGTH_SHORT);
            return;
        }

        // Set before the post; handleCodeResponse clears it whatever the outcome.
        codeRequesting=true;

        codeButton.setClickable(false);
        codeButton.setBackgroundResource(R.drawable.bg_btn_check_code_disabled);

        int sec=60;
        // With sec = 60, the first label reads the template with "60"; later labels come from
        // onTick.
        codeButton.setText(countdownFormat.replaceAll("\\{sec\\}", String.valueOf(sec)));
        countdownTimer=new CountdownTimer(sec,1);
        countdownTimer.setListener(this);
        countdownTimer.start();
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        HttpUtil.post("https://server.example/api/phone/account/getRegCheckCode", params, codeRequestId, this);



    }
    /**
     * 处理验证码的返回结果
     */
    private void handleCodeResponse(String resultStr){
        // A null parse result restores the button immediately, so the user can retry without
        // waiting for the countdown.
        codeRequesting=false;
        ApiResponse ar=ApiResponse.parse(resultStr);
        if(ar==null){
            ToastUtil.showToast(this,getString(R.string.req_fail_try_again),Toast.LENGTH_SHORT);
            resetCodeButton();
        }else{
            JSONObject obj=ar.getBodyObject();
            String msg=null;
            // A missing "id" leaves 0, so a success stores 0, and msg is still read.
            int id=0;
            if(obj!=null){
                try {
                    id=obj.optInt("id");
                    msg=obj.getString("msg");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // A failure shows the server's msg, which stays null if the body or its "msg" key was
            // missing.
            if(ar.isFailure()){
                ToastUtil.showToast(this,msg,Toast.LENGTH_SHORT);
                resetCodeButton();
            }else{
                // Kept for the later register call; a newer successful reply overwrites it.
                this.codeId=id;
            }
        }
    }
    /**
     * 提交注册
     */
    private void submitRegister(){
        // Validation order is phone, code, password, then confirmation; each failure shows its own
        // hint and leaves the registering flag unset.
        if(registering){
            ToastUtil.showToast(this,getString(R.string.wait),Toast.LENGTH_SHORT);
            return;
        }


        String phone=((EditText)findViewById(R.id.et_phone)).getText().toString().trim();
        if(phone.equals("")){
            ToastUtil.showToast(this,getString(R.string.hint_phone),Toast.LENGTH_SHORT);
            return;
        }else if(!RegexValidator.isMobileNumber(phone)){
            ToastUtil.showToast(this,getString(R.string.phone_num_err),Toast.LENGTH_SHORT);
            return;
        }

        String code=((EditText)findViewById(R.id.et_code)).getText().toString().trim();
        if(code.equals("")){
            ToastUtil.showToast(this,getString(R.string.hint_check_code),Toast.LENGTH_SHORT);
            return;
        }

        String passwd=((EditText)findViewById(R.id.et_passwd)).getText().toString().trim();
        if(passwd.equals("")){
            ToastUtil.showToast(this,getString(R.string.hint_passwd),Toast.LENGTH_SHORT);
            return;
        }
        // Both entries are trimmed before comparing, so "abc " and "abc" count as matching.
        String conPasswd=((EditText)findViewById(R.id.et_con_passwd)).getText().toString().trim();
        if(conPasswd.equals("")){
            ToastUtil.showToast(this,getString(R.string.hint_check_repeat_passwd),Toast.LENGTH_SHORT);
            return;
        }else if(!passwd.equals(conPasswd)){
            ToastUtil.showToast(this,getString(R.string.con_passwd_err),Toast.LENGTH_SHORT);
            return;
        }

        // The progress dialog opened here is dismissed by handleRegisterResponse.
        registering=true;
        progressDialog.show(getString(R.string.register_ing));

        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("codeId", String.valueOf(codeId)));
        // Only the encoded password is posted; the confirmation is used only for the local match
        // check.
        params.add(new BasicNameValuePair("passwd", PasswdEncoder.encode(passwd)));
        HttpUtil.post("https://server.example/api/phone/account/register",params,registerRequestId,this);
    }

    /**
     * 重置验证码
     */
    public void resetCodeButton(){
        // Shared by onTick at zero and by both failure paths of the code reply; it also works when
        // no timer exists.
        if(countdownTimer!=null){
            countdownTimer.stopTimer();
            countdownTimer=null;
        }
        codeButton.setClickable(true);
        codeButton.setBackgroundResource(R.drawable.bg_login_forget_passwd);
        codeButton.setText(getString(R.string.get_check_code));
    }

    @Override
    public void onTick(CountdownTimer cd, int startValue, int remainSec) {
        // At remainSec 0 this label is shown only until resetCodeButton replaces it.
        codeButton.setText(countdownFormat.replaceAll("\\{sec\\}", String.valueOf(remainSec)));
        if(remainSec<1){
            resetCodeButton();
        }
    }

    @Override
    public void onResult(Object id, String result) {
        // Unboxes the id that was given to HttpUtil.post; unknown ids fall through the switch and
        // are ignored.
        int requestId=(Integer)id;
        switch (requestId){
            case codeRequestId:
                handleCodeResponse(result);
                break;
            case registerRequestId:
                handleRegisterResponse(result);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for submit, the code button and back; other views never have this
        // listener set.
        int id=v.getId();
        switch (id){
            case R.id.btn_submit:
                submitRegister();
                break;
            case R.id.btn_code:
                requestCheckCode();
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
