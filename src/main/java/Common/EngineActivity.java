/*
 * Hosts a Unity player as the activity's whole content view and forwards lifecycle, input and
 * memory events to it and to the platform SDK delegate in mSdkDelegate. Game code calls in with
 * JSON strings carrying "module" and "func" keys. GameCallInto runs actions, while CallIntFunc,
 * CallBoolFunc and CallStringFunc return values, falling back to 0, false or an empty string when
 * parsing fails or no route matches. Results that arrive later, such as orientation changes and
 * record permission, go back to the game through EngineCallback.Do with "SDKSystem" as the first
 * argument. Most lifecycle overrides use mSdkDelegate without a null check, so it must be set
 * before onStart runs.
 */
package Common;

import Device.BatteryData;
import Device.SystemBright;

import IGIM.IMController;

import Lame.LameUtil;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONObject;

public class EngineActivity extends Activity {

    /**
     * Created in onCreate, before any lifecycle or input override below uses it.
     */
    protected UnityPlayer mUnityPlayer;

    //平台SDK代理
    protected PlatformBase mSdkDelegate;
    /**
     * Makes sure the crash-report user is set only once per activity instance, on the first
     * "SubmitExtendData" call.
     */
    protected boolean set_report_user = false;

    //录音权限
    public static final int REQUEST_RECORD_PERMISSION =0;

    /**
     * Created and enabled in onCreate and disabled in onDestroy. mLastOrientation holds the last
     * angle, in degrees, that passed the change test, and starts at 0.
     */
    OrientationEventListener mOrientationListener;
    // 屏幕方向改变监听器
    public int mLastOrientation = 0;//上一次屏幕方向角度数，用于对比
    /**
     * Read by CallIntFunc "OrientationChanged". It changes only when a reported angle lands inside
     * one of the two landscape bands, and starts as 3.
     */
    public int mOrientationDir = 3;//   当前的屏幕方向   3、4 分别对应两个横屏方向，用于优化角度数的判断过程

	
    @Override
    protected void onCreate(Bundle bundle) {

        // The cutout mode is written to the window attributes before super.onCreate and
        // setContentView. NEVER keeps the layout out of the cutout area, and the field exists only
        // from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(p);
        }

        mOrientationListener = new OrientationEventListener(EngineActivity.this, SensorManager.SENSOR_DELAY_NORMAL){
            @Override
            public void onOrientationChanged(int orientation) {
                // The listener's -1 for an unknown orientation (device laid flat) is ignored.
                if (orientation == ORIENTATION_UNKNOWN) return;
                // The change is the angle between the two, wrapping at 360. For example, last
                // 350 and new 10 give 20 and are ignored, as are last 0 and new 40.
                int iDelta = Math.abs(orientation-mLastOrientation);
                iDelta = Math.min(iDelta, 360 - iDelta);
                // Example: last 0 and new 90 give a difference of 90, which is over 50; 90 lies in
                // 45-135, so the direction becomes 4, 90 is stored and 90 is sent to the game. An
                // angle such as 180, outside both bands, is still stored and reported but leaves
                // mOrientationDir unchanged.
                if(iDelta>50){
                    //横屏方向切换时改变屏幕方向     3、4 分别对应两个横屏方向
                    if(orientation>45 && orientation<135){
                        mOrientationDir = 4;
                    }
                    else if(orientation>225 && orientation<315){
                        mOrientationDir = 3;
                    }
                    mLastOrientation = orientation;
                    EngineCallback.Do("SDKSystem", "OrientationChanged", String.valueOf(orientation));
                }
            }
        };

        // 检测是否有加速度传感器
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        else {
            Log.i("Orientation:","当前设备不支持手机旋转！");
            mOrientationListener.disable();
        }

        // The Unity player is built after super.onCreate and becomes the only view; requestFocus
        // gives it input focus.
        super.onCreate(bundle);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        Context context = getApplicationContext();

        // The app key comes from the manifest meta-data entry MSC_APPKEY. A missing meta-data
        // bundle or any failure in IMController.InitSDK is caught and only logged, so the activity
        // still starts.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String appid = appInfo.metaData.getString("MSC_APPKEY");
            IMController.InitSDK(context,appid);
        }
        catch (Exception e)
        {
            Log.e("ChatSpeaker",e.toString());
        }
    }

    // Quit Unity
    @Override
    protected void onDestroy ()
    {
        // Unity quits first. Then the delegate, the orientation sensor and the BatteryData
        // receiver are released, before the base class runs its teardown.
        mUnityPlayer.quit();
        mSdkDelegate.onDestroy();
        mOrientationListener.disable();
        BatteryData.UnRegisterReceiver(this);
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause()
    {
        // Pause runs the delegate, then the base class, then Unity. Resume uses the same order and
        // then reports focus to Unity.
        mSdkDelegate.onPause();

        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override
    protected void onResume()
    {
        mSdkDelegate.onResume();
        super.onResume();
        mUnityPlayer.resume();

        // Unity is told it has focus on every resume, without waiting for onWindowFocusChanged.
        mUnityPlayer.windowFocusChanged(true);
    }

    @Override
    protected void onStart()
    {
        mSdkDelegate.onStart();
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        mSdkDelegate.onRestart();
        super.onRestart();
    }

    @Override
    protected void onStop()
    {
        mSdkDelegate.onStop();
        super.onStop();
    }


    // Low memory consumption
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level triggers Unity's low-memory handling; other trim levels
        // go to the base class only.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        {
            // Unload resources
            mUnityPlayer.lowMemory();
        }
    }

    // Notify Unity of a new intent of life cycle
    @Override
    public void onNewIntent(Intent intent)
    {

        // The delegate sees the new intent before setIntent replaces the one that getIntent
        // returns.
        mSdkDelegate.onNewIntent(intent);
        // Keep the latest intent available through getIntent().
        setIntent(intent);

    }

    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-character key events go straight to Unity. All other key events take normal
        // dispatch and reach onKeyDown or onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mSdkDelegate.onActivityResult(requestCode,  resultCode,  data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);

        mSdkDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

        mSdkDelegate.onWindowFocusChanged(hasFocus);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The key, touch and generic-motion handlers return Unity's result and never call the base
        // class, so its default handling is skipped for these events.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    //来自Unity代码的回调
    public void GameCallInto(String json)
    {
        // Entry point for calls that return nothing. The json must hold string keys "module" and
        // "func"; otherwise getString throws and the call is only logged. Unknown modules or
        // functions do nothing.
        Log.i("GameCallInto","GameCallInto:"+json);
        try {
            JSONObject data = new JSONObject(json);
            //字符串：返回操作模块
            String module = data.getString("module");
            //字符串：返回操作名称
            String func = data.getString("func");
            if (module.equals("SDKPlatform")) {
                // The delegate gets the full json so it can read its own extra keys.
                mSdkDelegate.callMethodCallback(func, json);
                //为Unity上报用户信息
                if(func.equals("SubmitExtendData") && !set_report_user)
                {
                    // The flag is raised after server_name and role_name are read, so if either
                    // key is missing the report is tried again on the next call. Example:
                    // server_name "S1" and role_name "Hero" give "S1,Hero".
                    EngineCallback.SetCrashReportUser(data.getString("server_name")+","+data.getString("role_name"));
                    set_report_user = true;
                }
            } else if (module.equals("PhonePhoto")) {
                GameCallIntoCustom(json);
            } else if (module.equals("SDKBugly") || module.equals("SDKIFLYTEK")) {
            }
            else if(module.equals("BatteryModule")){
                // Any func value in BatteryModule starts battery-state tracking.
                BatteryData.InitBatteryState(this);
            }
            else if(module.equals("ChatSpeaker")){
                if(func.equals("StartRecord")){
                    IMController.StartRecord(data);
                }
                else if(func.equals("StopRecord")) {
                    IMController.StopRecord();
                }
                else if(func.equals("CancelRecord")) {
                    // CancelRecord goes to the recognizer singleton directly rather than through
                    // IMController.
                    SpeechRecognizer.getRecognizer().cancel();
                }
                else if(func.equals("SetLanguage")) {
                    IMController.SetLanguage(data);
                }
                else if(func.equals("SetParamter")) {
                    IMController.SetParamter(data);
                }
                else if(func.equals("Convert")) {
                    String wavPath = data.getString("wavPath");
                    String mp3Path = data.getString("mp3Path");
                    // The conversion runs on the calling thread, and the log line follows only
                    // after convertmp3 returns.
                    LameUtil.convertmp3(wavPath,mp3Path);
                    Log.i("Lame","Convert Finished!!!");
                }
            }
            else if(module.equals("SystemBright")) {
                if(func.equals("SetBright")) {
                    // getInt throws if "bright" is missing or not numeric, and the handler below
                    // catches it.
                    SystemBright.SetBright(this,data.getInt("bright"));
                }
            }
            else if(module.equals("SystemData")){
                if(func.equals("Clipboard")){
                    SetClipboard(data.getString("data"));
                }
            }
            else if(module.equals("SDKSystem")){
                if(func.equals("RecordPermission")){
                    // The permission answer is sent back later through EngineCallback, not
                    // returned here.
                    checkRecordPermission();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("GameCallInto",e.toString());
        }
    }

    /**
     * Replaces the system's primary clip with the given text, as plain text under the label "Label".
     * GameCallInto calls it for SystemData/Clipboard.
     */
    public void SetClipboard(String text)
    {
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
        ClipData clipData = ClipData.newPlainText("Label", text);
// 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(clipData);
    }

    /**
     * Returns 0 both for a real zero and for any failure, missing key or unmatched module or func,
     * so callers cannot tell these cases apart.
     */
    public int CallIntFunc(String json)
    {
        try {
            JSONObject data = new JSONObject(json);
            String module = data.getString("module");//字符串：返回操作模块
            String func = data.getString("func");//字符串：返回操作名称
            if (module.equals("SDKPlatform")) {
                return mSdkDelegate.CallIntFunc(func, json);
            }
            else if (module.equals("SDKBugly") || module.equals("SDKIFLYTEK")) {

            }
            else if(module.equals("SystemBright")) {
                if(func.equals("GetBright")) {
                    return SystemBright.getSystemBrightness(this);
                }
            }
            else if(module.equals("SystemData")){
                if(func.equals("GetSafeTop")){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        // getRootWindowInsets returns null while the view is not attached, and the
                        // exception that follows is caught, giving 0. Below API 28, or with no
                        // cutout, the result is also 0.
                        DisplayCutout cut = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                        // 获取安全区域距离屏幕左，上，右，下边的距离 单位px
                        if(cut != null)
                        {
                            // The largest of the four insets is returned, so side cutouts in
                            // landscape count too. Example: top 0, bottom 0, left 96 and right 0
                            // return 96.
                            int top = cut.getSafeInsetTop();
                            int bottom = cut.getSafeInsetBottom();
                            int left = cut.getSafeInsetLeft();
                            int right = cut.getSafeInsetRight();
                            if (bottom>top) top = bottom;
                            if (left>top) top = left;
                            if (right>top) top = right;
                            return top;
                        }
                    }
                }
                else if(func.equals("OrientationChanged"))
                {
                    // Returns 3 or 4 as set by the orientation listener; it is 3 before any
                    // landscape angle is seen.
                    return mOrientationDir;
                }
            }
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    /**
     * Returns false for any failure and for every module other than SDKPlatform.
     */
    public Boolean CallBoolFunc(String json)
    {
        try {
            JSONObject data = new JSONObject(json);
            String module = data.getString("module");//字符串：返回操作模块
            String func = data.getString("func");//字符串：返回操作名称
            if (module.equals("SDKPlatform")) {
                return mSdkDelegate.CallBoolFunc(func, json);
            } else if (module.equals("SDKBugly") || module.equals("SDKIFLYTEK")) {

            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Returns "" for any failure or unmatched route.
     */
    public String CallStringFunc(String json)
    {
        try {
            JSONObject data = new JSONObject(json);
            String module = data.getString("module");//字符串：返回操作模块
            String func = data.getString("func");//字符串：返回操作名称
            if (module.equals("SDKPlatform")) {
                return  mSdkDelegate.CallStringFunc(func, json);
            } else if (module.equals("SDKBugly") || module.equals("SDKIFLYTEK")) {

            }
            else if (module.equals("SDKSystem")) {
                if(func.equals("GetIMEI"))
                {
                    // Without READ_PHONE_STATE this branch falls through to the final return of
                    // "". Below API 26, which lacks getImei, getDeviceId gives it. Exceptions from
                    // either are caught by the outer handler and also give "".
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        return telephonyManager.getImei();
                    }
                    else
                    {
                        return telephonyManager.getDeviceId();
                    }
                    }
                }
                else if (func.equals("GetPackageName"))
                {
                    // This nested try prints a lookup failure and returns "", so the outer handler
                    // never sees it.
                    String packageName="";
                    try{
                    PackageManager pm=getPackageManager();
                    PackageInfo packageInfo=pm.getPackageInfo(getPackageName(), 0);
                    packageName= packageInfo.packageName;
                }
                    catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                    return packageName;
                }
                else if (func.equals("GetObbPath"))
                {
                    // 从当前版本号开始向下查找已存在的obb文件
                    String obbPath = "";
                    String packName = "";
                    int versionCode = 0;
                    try
                    {
                        PackageManager pm = getPackageManager();
                        packName = getPackageName();
                        PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
                        versionCode = packageInfo.versionCode;
                        Log.i("GetObbPath", "versionCode="+versionCode);

                        File exSdcardFile = Environment.getExternalStorageDirectory();
                        // Searches from the current versionCode down to 0 and keeps the first file
                        // that exists. Example: versionCode 3 tries main.3, main.2, main.1 and
                        // main.0 under external storage's Android/obb/<package>/ folder, and
                        // returns "" if none exist.
                        for(int i=0;i<=versionCode;i++)
                        {
                            String fileName = "main."+(versionCode-i)+"."+packName+".obb";
                            obbPath = exSdcardFile.toString()+"/Android/obb/"+packName+"/"+fileName;
                            if(fileIsExists(obbPath))
                                break;
                            else
                                obbPath="";
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                            // Only NameNotFoundException is handled here; other exceptions reach
                            // the outer handler and also give "".
                            e.printStackTrace();
                            return "";
                    }
                    Log.i("GetObbPath",obbPath);
                    return obbPath;
                }
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Returns true only when File.exists reports the path; any exception while building or
     * checking the path gives false.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    public void InitBuglySDK(){
        Log.i("BuglySDK","InitBuglySDK");
    }

    /**
     * If the permission is already granted, "1" is sent at once. Otherwise the system dialog runs
     * and the answer comes from onRequestPermissionsResult.
     */
    public void checkRecordPermission() {
        //检查是否获取该权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //如果没有获取权限，则申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_PERMISSION);
        } else {
            EngineCallback.Do("SDKSystem","RecordPermission","1");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The delegate sees every permission result first, including record requests.
        mSdkDelegate.onRequestPermissionsResult(requestCode,  permissions,  grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /*录音权限申请*/
        if (requestCode == REQUEST_RECORD_PERMISSION) {
            // Only the first grant result is checked. An interrupted request, with empty arrays,
            // reports "0".
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //授权被用户拒绝了
                Log.e("checkRecordPermission", "用户拒绝了权限");
                EngineCallback.Do("SDKSystem", "RecordPermission", "0");
            } else {
                Log.e("checkRecordPermission", "授权成功");
                EngineCallback.Do("SDKSystem", "RecordPermission", "1");
            }
        }
    }

    /**
     * Receives the unchanged json for PhonePhoto messages from GameCallInto.
     */
    public void GameCallIntoCustom(String json)
    {

    }

}
