/*
 * A settings-style "more" screen whose rows open other activities, plus an in-app update flow.
 * Tapping the check row sends a version request; if the server's version is numerically newer than
 * MainActivity.versiontext, an update panel appears. Confirming it plays an intro GIF, and a
 * helper thread waits, then posts message 3. On that message the handler starts the APK download.
 * The OkHttp callback streams the file to /sdcard/update, reports progress through myHandler
 * messages 4, 5 and 88, and then fires the install intent.
 */
package com.rentato.qianbaofinance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.ActivityCenter;
import com.rentato.qianbaofinance.activity.ActivityXin;
import com.rentato.qianbaofinance.activity.CusSerActivity;
import com.rentato.qianbaofinance.activity.H5Activity;
import com.rentato.qianbaofinance.activity.SystemMessageActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.UpdateModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 描述：理财页面底部更多--
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    private View walletView;
    private Activity activity;
    private RelativeLayout lv_xin, lv_gonggao, rl_about,
            updata, lv_hou, rl_chang,rl_cus,up_am;
    private OkHttpClient client = new OkHttpClient();
    private TextView my, up_tv,version_tv,find_tv,progressText;
    private Button up_date;
    private ImageView b_can;
    private RelativeLayout g_more, updatePanel;
    private String memberId = "",guide="";
    private Gson gson;
    /**
     * Total size taken from the response body's content length. It is written on the download
     * callback thread and read by the handler to compute the percentage.
     */
    private long FileLength;
    /**
     * Bytes written so far. It grows with every chunk and is reset to 0 only when message 5
     * (download finished) is handled.
     */
    private long DownedFileLength;
    private GifImageView gifImageView1;
    private GifImageView gifImageView2;
    /**
     * Set when the update button is pressed and cleared after message 3 starts the download.
     * MyThread posts message 3 only while this is true.
     */
    private boolean isani = false;
    private int len = 0;
    /**
     * Message codes used here: 3 means the intro animation is done and the download should start,
     * 4 is a progress tick, 5 means the download finished, and 88 means the download failed. Each
     * background thread reports only through this handler.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure path: the download animation and overlay are hidden and the user is told
                // to install from the app store instead.
                case 88:
                    gifImageView2.setVisibility(View.GONE);
                    up_am.setVisibility(View.GONE);
                    MyDialog.showToast(getActivity(), "访问不了sd卡，请到应用商店去安装！");
                    break;

                case 4:
                    // Integer percentage. For example, 512000 of 2048000 bytes gives
                    // 512000*100/2048000 = 25, shown as "25%".
                    long count = DownedFileLength * 100 / FileLength;
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(count + "%");
                    break;
                // Download finished: the overlay is hidden and the counter and label are cleared,
                // so a later download starts from 0%.
                case 5:
                    gifImageView2.setVisibility(View.GONE);
                    up_am.setVisibility(View.GONE);
                    DownedFileLength = 0;
                    progressText.setText("");
                    break;
                // The one-shot intro GIF is swapped for the looping download GIF before the
                // download begins.
                case 3:
                    try {
                        gifImageView1.setVisibility(View.GONE);
                        gifImageView2.setVisibility(View.VISIBLE);
                        GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.bbb);
                        gifImageView2.setImageDrawable(gifFromResource);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL comes from MainActivity.loadurl, which updata() stored when it found
                    // a newer version.
                    down(MainActivity.loadurl);
                    isani = false;
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        walletView = inflater.inflate(R.layout.activity_my, container, false);
        activity = getActivity();
        // The stored member id is read once per view creation, with "" when none is saved.
        memberId = DataUtils.getPreferences("memberId", "");
        initViews();
        return walletView;
    }

    /**
     * Looks up every row and the update widgets. The navigation rows, the check-update row, the
     * confirm button and the close icon get this fragment as their click listener. The update
     * panel and overlay are not shown by this method.
     */
    private void initViews() {
        lv_gonggao = (RelativeLayout) walletView.findViewById(R.id.lv_gonggao);
        lv_gonggao.setOnClickListener(this);
        rl_about = (RelativeLayout) walletView.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_chang = (RelativeLayout) walletView.findViewById(R.id.rl_chang);
        rl_chang.setOnClickListener(this);
        lv_hou = (RelativeLayout) walletView.findViewById(R.id.lv_hou);
        lv_hou.setOnClickListener(this);
        lv_xin = (RelativeLayout) walletView.findViewById(R.id.lv_xin);
        lv_xin.setOnClickListener(this);
        my = (TextView) walletView.findViewById(R.id.my);
        rl_cus= (RelativeLayout) walletView.findViewById(R.id.cus_ser);
        rl_cus.setOnClickListener(this);
        updata = (RelativeLayout) walletView.findViewById(R.id.updata);
        updata.setOnClickListener(this);
        updatePanel = (RelativeLayout) walletView.findViewById(R.id.g_update);
        up_tv = (TextView) walletView.findViewById(R.id.up_text);
        find_tv = (TextView) walletView.findViewById(R.id.find_tv);
        version_tv = (TextView) walletView.findViewById(R.id.version_tv);
        version_tv.setText(MainActivity.versiontext);
        up_date = (Button) walletView.findViewById(R.id.b_up);
        up_date.setOnClickListener(this);
        b_can = (ImageView) walletView.findViewById(R.id.b_can);
        b_can.setOnClickListener(this);
        up_am = (RelativeLayout) walletView.findViewById(R.id.up_am);
        gifImageView1 = (GifImageView) walletView.findViewById(R.id.gif1);
        gifImageView2 = (GifImageView) walletView.findViewById(R.id.gif2);
        progressText = (TextView) walletView.findViewById(R.id.gra);


    }


    /**
     * One listener serves all rows, chosen by view id. Each navigation row is wrapped in
     * UiUtils.isFastDoubleClick() so a quick double tap does not open two screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_can:
                updatePanel.setVisibility(View.GONE);
                break;
            case R.id.b_up://更新
                // Marks the animation as running so MyThread's delayed post goes through.
                isani = true;
                updatePanel.setVisibility(View.GONE);
                up_am.setVisibility(View.VISIBLE);
                try {
                    gifImageView1.setVisibility(View.VISIBLE);
                    GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.aaa);
                    // The intro GIF plays once. MyThread's 2100 ms sleep is the wait before the
                    // download starts.
                    gifFromResource.setLoopCount(1);
                    gifImageView1.setImageDrawable(gifFromResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The thread only sleeps and then posts message 3; the download itself begins
                // later in the handler.
                MyThread thread = new MyThread();
                thread.start();
                break;
            case R.id.lv_xin:
                if (!UiUtils.isFastDoubleClick()) {
                    ActivityUtil.next(getActivity(), ActivityXin.class);
                }
                break;
            case R.id.rl_about://关于我们
                if (!UiUtils.isFastDoubleClick()) {
                    Bundle aboutBundle = new Bundle();
                    aboutBundle.putString("from", "关于我们");
                    // The "from" extra carries the page title to H5Activity; the common-questions
                    // row below uses the same pattern.
                    ActivityUtil.next(getActivity(), H5Activity.class, aboutBundle, -1);
                }
                break;
            case R.id.lv_hou:
                if (!UiUtils.isFastDoubleClick()) {
                    ActivityUtil.next(getActivity(), ActivityCenter.class);
                }
                break;
            case R.id.lv_gonggao://系统消息
                if (!UiUtils.isFastDoubleClick()) {
                    ActivityUtil.next(getActivity(), SystemMessageActivity.class);
                }
                break;
            case R.id.rl_chang: // 常见问题
                if (!UiUtils.isFastDoubleClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "常见问题");
                    ActivityUtil.next(getActivity(), H5Activity.class, bundle, -1);
                }
                break;
            case R.id.cus_ser://客服
                if (!UiUtils.isFastDoubleClick()) {
                   ActivityUtil.next(getActivity(), CusSerActivity.class);
                }
                break;
            case R.id.updata://检测更新
                if (!UiUtils.isFastDoubleClick()) {
                    // Version check; the panel is shown only if the server reports a newer
                    // version.
                    updata();
                }
                break;
            case R.id.g_more://关闭引导页
                g_more.setVisibility(View.GONE);
                guide = "";
                break;
        }
    }



    /**
     * Asks the server for the latest version through LoginRequest. On success it compares the
     * server version with the running version segment by segment. onError is empty, so a network
     * failure shows nothing to the user.
     */
    private void updata() {
        LoginRequest request = new LoginRequest(getActivity());
        request.setCallback(new JsonCallback<UpdateModel>() {
            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(boolean response, UpdateModel model, String msg) throws IOException {
                if (response) {
                    // Identical strings skip the numeric comparison and count as up to date.
                    if (!MainActivity.versiontext.equals(model.getVersion())) {
                       String v= model.getVersion();
                        // 按 . 分段逐段比较数字，缺的段当 0，非数字（如版本号未知）当 0
                        String[] newParts = v.split("\\.");
                        String[] curParts = MainActivity.versiontext.split("\\.");
                        int newCode = 0;
                        int curCode = 0;
                        // The loop stops at the first segment that differs. For "1.2.10" against
                        // "1.2.9", segments 0 and 1 match, then 10 and 9 differ and the loop ends
                        // with newCode=10, curCode=9. Equal prefixes such as "1.2" against "1.2.0"
                        // run to the end with both codes equal.
                        for (int i = 0; i < Math.max(newParts.length, curParts.length) && curCode == newCode; i++) {
                            // The "0" prefix makes a segment with no digits parse as 0 instead of
                            // throwing. For example, "beta" becomes "0" and "2a" becomes "02",
                            // which is 2.
                            newCode = i < newParts.length ? Integer.parseInt("0" + newParts[i].replaceAll("\\D", "")) : 0;
                            curCode = i < curParts.length ? Integer.parseInt("0" + curParts[i].replaceAll("\\D", "")) : 0;
                        }
                        // A negative diff means the server is ahead. With 9-10=-1, the panel is
                        // shown. For "1.3" against "1.2.9" the diff is 3-2=1, which counts as up
                        // to date.
                        int diff=curCode-newCode;
                        if (diff>=0){
                            MyDialog.showToast(getActivity(), "当前是最新版本");
                        }else {
                            updatePanel.setVisibility(View.VISIBLE);
                            // Saved so that message 3 in the handler can download it.
                            MainActivity.loadurl = model.getAppPackageUrl();
                            up_tv.setText(model.getVersionInstruction());
                            find_tv.setText("发现新版本 "+model.getVersion());
                        }
                    } else {
                        MyDialog.showToast(getActivity(), "当前是最新版本");
                    }
                }else{
                    // A response flagged as unsuccessful is also reported as up to date.
                    MyDialog.showToast(getActivity(), "当前是最新版本");
                }
            }
        });
        request.version("");
    }

    /**
     * Delays the download start until the one-shot intro GIF has had time to play.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(2100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Posts only if the update flow is still active.
            if (isani) {
                Message msg = new Message();
                msg.what = 3;
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs upgradeAPK on a new thread. Any exception thrown while setting up the request (for
     * example a malformed URL) is turned into message 88.
     */
    private void down(final String url) {
        new Thread() {
            public void run() {
                try {
                    upgradeAPK(url);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 88;
                    myHandler.sendMessage(msg);
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * Downloads the APK asynchronously. OkHttp's enqueue runs the callback on its own thread, so
     * the UI is updated only through myHandler messages. On success it starts the system package
     * installer.
     */
    public void upgradeAPK(final String url) {

        Request request = new Request.Builder().url(url).build();
        getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A connection-level failure is shown the same way as a write failure, through
                // message 88.
                Message msg = Message.obtain();
                msg.what = 88;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buffer = new byte[2048];

                try {
                    // Non-2xx responses are sent to the IOException handler so they also end in
                    // message 88.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // Only the last directory level is created, so this relies on /sdcard already
                    // existing.
                    File dDir = new File("/sdcard/update");
                    if (!dDir.exists()) {
                        dDir.mkdir();
                    }
                    // The same path is reused each time, so an earlier download is overwritten.
                    File file = new File("/sdcard/update/qianbao.apk");
                    fos = new FileOutputStream(file);
                    FileLength = response.body().contentLength();
                    // Reads in 2048-byte chunks and posts a progress message for every chunk, so
                    // the handler may receive many messages for one file.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        DownedFileLength += len;
                        Message message = Message.obtain();
                        message.what = 4;
                        myHandler.sendMessage(message);
                    }
                    // The streams are flushed and closed before message 5 and the install intent,
                    // so the installer sees the complete file.
                    fos.flush();
                    fos.close();
                    is.close();
                    Message msg = Message.obtain();
                    msg.what = 5;
                    myHandler.sendMessage(msg);
                    String path = "/sdcard/update/qianbao.apk";
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (IOException e) {
                    // Any read, write or HTTP-status IOException ends here and is reported through
                    // message 88.
                    System.out.println("dev000==" + e);
                    Message msg = Message.obtain();
                    msg.what = 88;
                    myHandler.sendMessage(msg);
                } finally {
                    // Closes the streams on the error path. On success they were already closed,
                    // and exceptions from this second close are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }


    /**
     * Each call swaps the field for the application-wide OkHttp client and also fetches the shared
     * Gson.
     */
    private OkHttpClient getClient() {
        client = QianbaoApp.getOKClient();
        gson = QianbaoApp.getGson();
        return client;
    }

}
