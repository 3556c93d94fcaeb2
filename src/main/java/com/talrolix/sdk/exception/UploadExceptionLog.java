/*
 * Gathers saved exception log files from the app's external cache folder, reads each one as a JSON
 * object and uploads them together in one request. uploadLog starts a background thread that
 * builds the folder path and calls getFileName. getFileName lists the files, calls readTxtFile on
 * each of the first 21 and sends the collected objects, along with device-type and app-name fields, through the
 * mission service. Outside debug mode the sent files are deleted once the server has taken them,
 * so a log is normally sent at most once.
 */
package com.talrolix.sdk.exception;

import android.content.Context;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadExceptionLog {
    /**
     * A file whose text is not a single JSON object is left out of the upload and deleted with the
     * sent ones; any other exception while building the request is caught at the end. Returns the
     * paths of the files taken in this upload.
     */
    public static Vector<String> getFileName(String path) {


        Vector<String> vector = new Vector<String>();

        File file = new File(path);

        File[] array = file.listFiles();
        try {
            JSONObject obj = new JSONObject();

            obj.put("AppDeviceType", "1");
            obj.put("AppName", Constant.APP_NAME);


            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                if (array[i].isDirectory()) {
                    continue;
                }
                String fileName = array[i].getName();

                // The index also counts directories, so only listing positions 0 through 20 are
                // eligible, which is at most 21 logs per upload; files beyond that cap are kept,
                // unread, for a later upload.
                if (i <= 20) {
                    String info = readTxtFile(array[i].getAbsolutePath());
                    vector.add(array[i].getAbsolutePath());
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        CrzyLog.e("UploadExceptionLog", fileName + " " + e.getMessage());
                    }
                }

            }


            obj.put("LogList", jsonArray);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());

            // The header map is built from the user's access token and the same JSON text that
            // goes in the request body.
            Map<String, String> header = CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(),  obj.toString());

            // The call is queued and returns at once, and both outcomes are logged. Outside debug
            // mode the files are deleted once the server has taken them, so logs from a failed
            // request are sent again on a later upload.
            TalroLixApplication.getApplication().getMissionService().reportLog(body, header).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    CrzyLog.d("UploadExceptionLog", " response = " + response);
                    if (response.isSuccessful() && !CrzyUtils.isDebug()) {
                        for (String name : vector) {
                            new File(name).delete(); //正式环境时删除数据
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CrzyLog.d("UploadExceptionLog", " Throwable = " + t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CrzyLog.e("UploadExceptionLog", e.getMessage());
        }

        return vector;

    }

    public static String readTxtFile(String filePath) {
        // Lines are appended without their line breaks, which the JSON parsing in getFileName does
        // not need. A directory or unreadable file yields an empty string, which JSONObject
        // rejects, so getFileName leaves that file out of the upload.
        StringBuffer sb = new StringBuffer();
        File file = new File(filePath);
        if (file.isDirectory()) {
            CrzyLog.e("UploadExceptionLog", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                while ((line = buffreader.readLine()) != null) {
                    sb.append(line);
                }
                instream.close();//关闭输入流
            } catch (FileNotFoundException e) {
                CrzyLog.d("UploadExceptionLog", "The File doesn't not exist.");
            } catch (IOException e) {
                CrzyLog.d("UploadExceptionLog", e.getMessage());
            }
        }
        return sb.toString();
    }

    public static void uploadLog(Context mContext) {
        //获取到上次保存的异常
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheDir = mContext.getExternalCacheDir();
                // Without external storage there is no cache folder, and so no saved log.
                if (cacheDir == null) {
                    return;
                }
                String root = cacheDir.getAbsolutePath();
                File file = new File(root, "crzy_exception_log");
                String path = file.getAbsolutePath();
                getFileName(path);

            }
        });
        thread.start();

    }
}
