/*
 * Wraps the iFlytek speech recognizer for a host engine. InitSDK creates the SDK utility and a
 * recognizer with fixed dictation settings, and the other static methods fetch that same
 * recognizer back through SpeechRecognizer.getRecognizer instead of keeping a reference.
 * StartRecord reads an audio path from a JSON request and starts a listening session. The listener
 * collects partial text into the shared static regResult and reports end, final text or errors
 * through EngineCallback.Do under the "ChatSpeaker" tag. InitSDK must run first, and SetLanguage
 * and SetParamter adjust the same recognizer's parameters.
 */
package IGIM;

import Common.EngineCallback;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class IMController {
    /**
     * Holds the text of the current session. StartListener resets it to empty and each result
     * chunk appends to it, so it is complete only after the last chunk.
     */
    public static String regResult;

    public static void InitSDK(Context context, String appId){
        SpeechUtility.createUtility(context, "appid=" + appId); //初始化科大讯飞SDK

        // The recognizer is not stored here; the later methods depend on getRecognizer returning
        // this instance. An init failure is only logged.
        SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    Log.e("ChatSpeaker","ChatSpeaker Init Error=>errCode:"+code);
                }
            }
        });

        // Nothing in this class resets these settings, so they carry over to every later session
        // unless SetParamter or SetLanguage overrides them.
        mIat.setParameter("volume","100");              // 设置音量
        mIat.setParameter("sample_rate","16000");       // 设置采样率
        mIat.setParameter("speech_timeout","15000");    //设置超时时间，单位毫秒
        mIat.setParameter("audio_format","wav");        // 设置音频保存格式
        mIat.setParameter("vad_enable","1");            // 启用端点检测
        mIat.setParameter("vad_bos","10000");           // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_eos","3000");            // 设置语音后端点
        mIat.setParameter("cloud_grammar",null);        //不使用识别语法
        mIat.setParameter("subject",null);              //听写管理不使用领域
        mIat.setParameter("result_type","plain");       // 设置听写结果格式为plain
        mIat.setParameter("engine_type",null);
    }

    static void StartListener(SpeechRecognizer mIat, JSONObject data){
        // Cleared before listening so text from a previous session does not leak into this one.
        regResult = "";
        mIat.startListening(new RecognizerListener() {            //启动监听者
            @Override
            public void onBeginOfSpeech() {                 // 开始录音
                Log.d("ChatSpeaker", "onBeginOfSpeech");
            }

            @Override
            public void onEndOfSpeech() {                   // 结束录音
                Log.i("ChatSpeaker", "onEndOfSpeech");
                EngineCallback.Do("ChatSpeaker", "onEndOfSpeech","");
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {  // 听写服务标准输出结果
                if (results == null) {                          //判空
                    Log.w("ChatSpeaker", "onResultOfSpeech:Unrecognizable speech!!");
                    return;
                }

                // Chunks are joined in arrival order, e.g. "hello" then " world" gives "hello
                // world", which is sent once with isLast true.
                regResult += results.getResultString();
                if(isLast) {                                        //标志倒数第一句，即所有数据输出完成
                    EngineCallback.Do("ChatSpeaker", "onResultOfSpeech",regResult);
                }
            }

            @Override
            public void onError(SpeechError error) {        //错误报错
                String errInfo = error.getErrorDescription();
                // This code is sent under the same event name as a normal end of speech, with the
                // error description as its payload, so the host treats it as the session ending.
                if(error.getErrorCode() == 10118){          // 错误码10118按录音结束处理
                    EngineCallback.Do("ChatSpeaker", "onEndOfSpeech",errInfo);
                }
                else {
                    EngineCallback.Do("ChatSpeaker", "onErrorOfSpeech", errInfo);
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                Log.d("ChatSpeaker", "onVolumeChanged");
            }
        });
    }

    public static void StartRecord(JSONObject data){
        SpeechRecognizer mIat = SpeechRecognizer.getRecognizer(); //获取识别器

        mIat.setParameter("audio_source","1");
        String fileName = "";
        // If the audioPath key is missing, fileName stays empty. The empty path is still set on
        // the recognizer before the check below returns without starting a session.
        try {
            fileName = data.getString("audioPath");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        mIat.setParameter("asr_audio_path", fileName);//设置音频保存路径
        if(fileName.isEmpty()){
            Log.e("ChatSpeaker","ChatSpeaker StartRecord Error=>Receive a null audioPath!!");
            return ;
        }

        StartListener(mIat, data);
    }

    public static void StopRecord(){
        SpeechRecognizer mIat = SpeechRecognizer.getRecognizer();
        // Stops only an active session, so a call while idle does nothing.
        if( mIat.isListening() ) {
            mIat.stopListening();
        }
    }

    public static void SetLanguage(JSONObject data){
        SpeechRecognizer mIat = SpeechRecognizer.getRecognizer();

        mIat.getParameter("language");
        String language = "";
        // A missing language key logs and returns without touching any parameter.
        try{
            language = data.getString("language");
        }catch (JSONException e){
            Log.e("ChatSpeaker","ChatSpeaker SetLanguage Error=>Receive a null language!!");
            return ;
        }

        // Only these four values are recognised, and any other string leaves language and accent
        // unchanged. The Chinese options all use zh_cn and differ only in accent, e.g. "cantonese"
        // gives zh_cn with accent cantonese.
        if(language.equals("en_us")) {
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);
        } else if(language.equals("mandarin")){
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", "mandarin");
        }
        else if(language.equals("cantonese")){
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", "cantonese");
        }
        else if(language.equals("lmz")){
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", "lmz");
        }
        return ;
    }

    public static void SetParamter(JSONObject data){
        SpeechRecognizer mIat = SpeechRecognizer.getRecognizer();
        String key = "";
        // Each key is read on its own, so a missing one just leaves its string empty.
        try{
            key = data.getString("key");
        }catch (JSONException e){
            e.printStackTrace();
        }
        String value = "";
        try{
            value = data.getString("value");
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Applies only when both strings are non-empty, e.g. {"key":"vad_eos","value":"5000"}
        // replaces the 3000 set in InitSDK, while an empty value is ignored.
        if(!key.isEmpty() && !value.isEmpty())
            mIat.setParameter(key, value);
    }
}
