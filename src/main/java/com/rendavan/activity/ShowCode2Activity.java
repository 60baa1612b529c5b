/*
 * Shows a QR code that another device scans to authenticate the stored identity, built by a chain
 * of callbacks that each start the next step. getApplyData posts an apply request and
 * createCodeRequest posts the code request; with isPic "1", createLogoCode draws the returned
 * module bitmap with a centred logo. If no "ctidPid" is stored yet, the chain runs again with
 * isPic "0" through getApplyDataForSweep, getApplyRetainData and savepinfo, which stores "ctidPid"
 * and finally shows the drawn code. Identity values come from SPUtils keys written elsewhere, and
 * every request is tagged with the activity so onDestroy can cancel them. Most failures show a
 * tappable retry message; a refused code request instead clears the stored identity and opens
 * DownLoadId2Copy2Activity.
 */
package com.rendavan.activity;

import com.brilavex.verprocess.Settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galtatix.identification.CtidAuthService;
import cn.galtatix.identification.IctidAuthService;
import cn.miletro.teeidentify_lib.third.Result;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.brilavex.verprocess.R;
import com.velratix.BaseActivity;
import com.rendavan.bean.ctid.CreateCodeApply;
import com.rendavan.bean.ctid.CreateCodeApplyReturn;
import com.rendavan.bean.ctid.CreateCodeRequest;
import com.rendavan.bean.ctid.CreateCodeRequestReturn;
import com.rendavan.bean.ctid.SweepCodeApplyData;
import com.rendavan.bean.ctid.SweepCodeApplyDataReturn;
import com.rendavan.bean.ctid.SweepCodeRequest;
import com.rendavan.bean.ctid.SweepCodeRequestReturn;
import com.rendavan.http.HttpVer;
import com.rendavan.http.StringCallback;
import com.rendavan.toolss.UtilVer;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowCode2Activity extends BaseActivity {
    @Bind(R.id.bg_ctid)
    LinearLayout bgCtid;
    @Bind(R.id.text_ctid_1)
    TextView textCtid1;
    @Bind(R.id.text_ctid_2)
    TextView textCtid2;
    @Bind(R.id.load_error)
    ProgressBar loadError;
    @Bind(R.id.tv_showcode)
    public TextView tv_showcode;
    @Bind(R.id.txt_error)
    TextView txtError;
    @Bind(R.id.bg_ctid_code)
    LinearLayout bgCtidCode;

    private CtidAuthService ctidAuthService;
    private String mCtid;
    /**
     * organizeId and appID go into every auth-service payload and customerNum into every JSON
     * request; each is read from Settings with the given fallback when the activity is created.
     */
    private String organizeId = Settings.get("operator.organize_id", "YOUR_ORGANIZE_ID");
    private String appID = Settings.get("operator.app_id", "YOUR_APP_ID");
    private String customerNum = Settings.get("operator.customer_num", "YOUR_CUSTOMER_NUM");
    /**
     * Drawn by createLogoCode and kept through the isPic "0" pass, which never redraws it, until
     * showCode puts it into iv_showCode.
     */
    private Bitmap mBitmap;
    /**
     * Looked up by hand in onCreate rather than bound, so ShowCode2Activity$$ViewBinder neither
     * sets nor clears it.
     */
    private ImageView iv_showCode;
    /**
     * Read from SPUtils in onCreate and used only by savepinfo, which needs mCtidId to have at
     * least 17 characters.
     */
    private String mCtidId;
    private String mCtidName;
    /**
     * mRunnable reloads the code with the progress bar showing; onDestroy removes it from
     * mHandler.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    //二维码四周留白的模块数
    private static final int WIDTH_BLOCK = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code_2);
        ButterKnife.bind(this);

        iv_showCode = (ImageView) findViewById(R.id.iv_showCode);

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                loadError.setVisibility(View.VISIBLE);
                getApplyData(mCtid, "1");
            }
        };

        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ctidAuthService = new CtidAuthService(this);
        mCtid = SPUtils.getInstance().getString("ctidInfo");
        String ctidNum = SPUtils.getInstance().getString("ctidNum");
        String ctidDate = SPUtils.getInstance().getString("ctidDate");
        mCtidId = SPUtils.getInstance().getString("ctidId");
        mCtidName = SPUtils.getInstance().getString("ctidName");

        textCtid1.setText(ctidNum);
        textCtid2.setText(ctidDate);
        bgCtid.setVisibility(View.VISIBLE);
        bgCtidCode.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the loading text and progress bar set just below are
        // already visible before any callback can replace them.
        getApplyData(mCtid, "1");
        tv_showcode.setText("正在获取二维码数据");
        loadError.setVisibility(View.VISIBLE);

        iv_showCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps refresh only when both the progress bar and the error text are gone, the
                // state showCode leaves. While loading or after an error, taps do nothing, and a
                // retry goes through txtError instead.
                if (loadError.getVisibility() == View.GONE && txtError.getVisibility() == View.GONE) {
                    loadError.setVisibility(View.VISIBLE);
                    getApplyData(mCtid, "1");
                }
            }
        });
    }

    //第一步 APPLY 应用申请
    private void getApplyData(final String ctidInfo, final String isPic) {
        // Uses apply type 0, while the sweep branch uses 1; this auth-service call runs on the
        // calling thread, unlike the ones in the sweep methods.
        IctidAuthService.ApplyData applyRequest = new IctidAuthService.ApplyData(0, organizeId, appID);
        Result data = new CtidAuthService(this).getApplyData(applyRequest);
        // data.value is cast to String, and together with the customer number and current time it
        // forms the JSON sent as the single jsonreq form field.
        CreateCodeApply createCodeApply = new CreateCodeApply((String) data.value, customerNum, UtilVer.getCurrentTime());

        String jsonreq = new Gson().toJson(createCodeApply);
        OkGo.<String>post(HttpVer.url_createCodeApply)
                .params("jsonreq", jsonreq)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        Gson gson = new Gson();
                        CreateCodeApplyReturn ccar = gson.fromJson(response.body(), CreateCodeApplyReturn.class);
                        // On success, ccar's randomNumber and bizSerialNum feed the next step;
                        // otherwise the server's description and code are shown by errorHttp with
                        // a retry.
                        if (ccar.success) {
                            createCodeRequest(ctidInfo, ccar, isPic);
                        } else {
                            errorHttp(ccar.errorDesc, ccar.errorCode);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        errorHttp("网络发生错误，请检查网络连接", "");
                    }
                });
    }

    //第二步 CREATE CODE REQUEST 创建码请求
    //isPic为"1"时生成带logo的二维码图片，否则继续扫码验证流程
    private void createCodeRequest(String ctidInfo, final CreateCodeApplyReturn ccar, final String isPic) {
        // ctidInfo is Base64 text; the decoded raw bytes become the code-request payload, combined
        // with the randomNumber returned by the apply step.
        byte[] baseCtidInfo = Base64.decode(ctidInfo, Base64.DEFAULT);
        IctidAuthService.ReqCodeData reqCodeData = new IctidAuthService.ReqCodeData(baseCtidInfo, organizeId, appID);
        Result data = new CtidAuthService(ShowCode2Activity.this).getReqQRCodeData(ccar.randomNumber, reqCodeData);
        // bizSerialNum links this request to the apply just made; isPic is forwarded so the
        // response is handled by the matching branch below.
        CreateCodeRequest createCodeRequest = new CreateCodeRequest(ccar.bizSerialNum, (String) data.value, customerNum, isPic, UtilVer.getCurrentTime());
        String jsonreq = new Gson().toJson(createCodeRequest);
        OkGo.<String>post(HttpVer.url_createCodeRequest)
                .tag(this)
                .params("jsonreq", jsonreq)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        CreateCodeRequestReturn ccrr = new Gson().fromJson(response.body(), CreateCodeRequestReturn.class);
                        if (ccrr.success) {
                            // isPic must be non-null for equals; the callers here always pass "1"
                            // or "0".
                            if (isPic.equals("1")) {
                                createLogoCode(ccrr);
                            } else {
                                // ctidPic holds the Base64 picture stored with the identity; it is
                                // decoded here and re-encoded with NO_WRAP in getApplyRetainData.
                                byte[] bytes = Base64.decode(SPUtils.getInstance().getString("ctidPic"), Base64.DEFAULT);
                                getApplyDataForSweep(ccrr.codeContent, bytes);
                            }
                        } else {
                            // Unlike other failures, a refused code request discards the stored
                            // identity and leaves the screen instead of offering a retry.
                            UtilVer.showToast(ccrr.errorDesc + ccrr.errorCode);
                            errorCTID();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        errorHttp("网络发生错误，请检查网络连接", "");
                    }
                });

    }

    private void createLogoCode(CreateCodeRequestReturn ccrr) {
        // width is the number of modules per side, and imgStream is a Base64 bitmap packed row by
        // row, most significant bit first.
        int size = ccrr.width;
        byte[] bs = Base64.decode(ccrr.imgStream, Base64.DEFAULT);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Integer division: with size 33 and a 1080-pixel screen, scale is 32 and w is (33 + 8) *
        // 32 = 1312, adding WIDTH_BLOCK modules of margin on each side.
        int scale = screenWidth / size;
        int w = (size + WIDTH_BLOCK * 2) * scale;

        //构建画布 并画二维码
        mBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);//背景图片
        mBitmap.eraseColor(Color.parseColor("white"));//白色的背景
        Canvas canvas = new Canvas(mBitmap);//新建画布
        Paint paint = new Paint();

        //画二维码
        int byteSize = (size + 7) / 8;
        for (int i = 0; i < size; i++) {
            int rowStart = i * byteSize;
            for (int j = 0; j < size; j++) {
                // Module j sits in byte j / 8 at bit 7 - j % 8, because shift binds looser than
                // subtraction; for j = 10 that is byte 1 with mask 1 << 5 = 0x20.
                int byteIndex = j / 8;
                //每个位二维码数据
                int bitMask = 1 << 7 - j % 8;
                int color;
                // The byte is sign-extended, but the mask keeps only one bit, so a set top bit
                // still yields 128 and counts as black.
                if ((bs[rowStart + byteIndex] & bitMask) > 0) {
                    //说明为黑色
                    color = Color.BLACK;
                } else {
                    color = Color.WHITE;
                }
                paint.setColor(color);
                // Offsetting by WIDTH_BLOCK leaves the white margin; row index i is drawn along x
                // and column j along y.
                int iNew = i + WIDTH_BLOCK;
                int jNew = j + WIDTH_BLOCK;
                canvas.drawRect(iNew * scale, jNew * scale, iNew * scale + scale, jNew * scale + scale, paint);
            }
        }

        //获取logo图片
        InputStream logoStream = null;
        try {
            logoStream = getResources().getAssets().open("icon_show.png");
            Bitmap logo = BitmapFactory.decodeStream(logoStream);
            int bWidth = logo.getWidth();
            int bHeight = logo.getHeight();

            // k resizes the logo to one third of w; with w at 1312 and a 200-pixel-wide logo, k is
            // about 2.19.
            float k = w * 1.0f / 3 / bWidth;
            // x and y centre the unscaled logo, and scaling about the canvas centre keeps that
            // centre, so the logo ends up centred with a third of the code's width.
            int x = (w - bWidth) / 2;
            int y = (w - bHeight) / 2;

            //画logo
            canvas.scale(k, k, w / 2, w / 2);
            canvas.drawBitmap(logo, x, y, null);
            canvas.save();
            canvas.restore();

            logoStream.close();

            // Without a stored ctidPid, the chain runs again with isPic "0" to obtain and save
            // one, and showCode is then reached from savepinfo. mBitmap survives because that pass
            // never redraws it.
            if (StringUtils.isEmpty(SPUtils.getInstance().getString("ctidPid"))) {
                getApplyData(mCtid, "0");
            } else {
                showCode();
            }

        } catch (Exception e) {
            // A failure while loading or drawing the logo is only printed, so neither branch above
            // runs and the progress bar stays visible.
            e.printStackTrace();
        }
    }

    //第一步 APPLY 应用申请（二次调用）
    private void getApplyDataForSweep(final String code, final byte[] imageByte) {
        // Each call creates a new cached pool. The blocking auth-service call runs on a worker
        // thread, and only request building and view updates return to the UI thread through
        // runOnUiThread.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Apply type 1 here, versus 0 in getApplyData; this call uses the auth-service
                // instance created in onCreate.
                IctidAuthService.ApplyData applyRequest = new IctidAuthService.ApplyData(1, organizeId, appID);
                final Result data = ctidAuthService.getApplyData(applyRequest);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fixed literals are passed as given, alongside the apply payload,
                        // customer number and current time.
                        SweepCodeApplyData sweepCodeApplyData = new SweepCodeApplyData
                                ((String) data.value, "beta1.3", "2", "beta1", customerNum, "1230", UtilVer.getCurrentTime());

                        String jsonreq = new Gson().toJson(sweepCodeApplyData);
                        OkGo.<String>post(HttpVer.url_validateCodeApply)
                                .tag(ShowCode2Activity.this)
                                .params("jsonreq", jsonreq)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        super.onSuccess(response);
                                        SweepCodeApplyDataReturn scadr =
                                                new Gson().fromJson(response.body(), SweepCodeApplyDataReturn.class);

                                        // code and the picture bytes are carried unchanged into
                                        // the next step, together with this response's
                                        // randomNumber and bizSerialNum.
                                        if (scadr.success) {
                                            //第二步 ：VALIDATE CODE REQUEST 验证码请求
                                            getApplyRetainData(code, imageByte, scadr);
                                        } else {
                                            errorHttp(scadr.errorDesc, scadr.errorCode);
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        errorHttp("网络发生错误，请检查网络连接", "");
                                    }
                                });
                    }
                });
            }
        });
    }

    private void getApplyRetainData(final String code, final byte[] imageByte, final SweepCodeApplyDataReturn sweepCodeApplyDataReturn) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.QRCodeData qRCodeData = new IctidAuthService.QRCodeData(code, organizeId, appID);
                // Combines the sweep apply's randomNumber with code, the codeContent returned by
                // the code request, to build the auth payload for the validate request.
                final Result data = ctidAuthService.getAuthQRCodeData(sweepCodeApplyDataReturn.randomNumber, qRCodeData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The picture bytes are re-encoded as single-line Base64 for the JSON
                        // body, and bizSerialNum ties this request to the preceding sweep apply.
                        SweepCodeRequest sweepCodeRequest = new SweepCodeRequest
                                ("", "", "2", sweepCodeApplyDataReturn.bizSerialNum,
                                        customerNum, (String) data.value, Base64.encodeToString(imageByte, Base64.NO_WRAP), UtilVer.getCurrentTime());
                        String jsonreq = new Gson().toJson(sweepCodeRequest);
                        OkGo.<String>post(HttpVer.url_validateCodeRequest)
                                .tag(ShowCode2Activity.this)
                                .params("jsonreq", jsonreq)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        super.onSuccess(response);
                                        SweepCodeRequestReturn scrr =
                                                new Gson().fromJson(response.body(), SweepCodeRequestReturn.class);
                                        if (scrr.success) {
                                            // authResultRetainData becomes the pid that savepinfo
                                            // posts and then stores.
                                            savepinfo(scrr.authResultRetainData, mCtidId, mCtidName);
                                        } else {
                                            errorHttp(scrr.errorDesc, scrr.errorCode);
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        errorHttp("网络发生错误，请检查网络连接", "");
                                    }
                                });
                    }
                });
            }
        });
    }

    private void savepinfo(final String ctid, String ctidId, String ctidName) {
        // Masks the id for upload and needs at least 17 characters: an 18-character id
        // ABCDEFGHIJKLMNOPQR is sent as ABCDEFGH******OPQ*, keeping positions 0-7 and 14-16.
        String idnum = ctidId.substring(0, 8) + "******" + ctidId.substring(14, 17) + "*";
        OkGo.<String>post(HttpVer.url_savepinfo)
                .tag(this)
                .params("pid", ctid)
                .params("idnum", idnum)
                .params("idname", ctidName)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // Only a body exactly equal to success stores the pid, which later lets
                        // createLogoCode skip the second pass; any other body is shown as the
                        // error text.
                        if (response.body().equals("success")) {
                            SPUtils.getInstance().put("ctidPid", ctid);
                            showCode();

                        } else {
                            errorHttp(response.body(), "");

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        errorHttp("网络发生错误，请检查网络连接", "");
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, including those posted inside
        // runOnUiThread.
        OkGo.getInstance().cancelTag(this);
        try {
            // Removes any pending mRunnable so it cannot touch views after the activity is gone.
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void errorCTID() {
        // Clears the stored identity first, opens DownLoadId2Copy2Activity, then goes back so this
        // screen is left.
        removeSPForCTID();
        startActivity(new Intent(ShowCode2Activity.this, DownLoadId2Copy2Activity.class));
        onBackPressed();
    }

    /**
     * Removes all eight identity keys, ctidPid among them, so a later visit starts with nothing
     * stored and createLogoCode takes the second pass again.
     */
    private void removeSPForCTID() {
        SPUtils.getInstance().remove("ctid");
        SPUtils.getInstance().remove("ctidInfo");
        SPUtils.getInstance().remove("ctidNum");
        SPUtils.getInstance().remove("ctidDate");
        SPUtils.getInstance().remove("ctidPic");
        SPUtils.getInstance().remove("ctidId");
        SPUtils.getInstance().remove("ctidName");
        SPUtils.getInstance().remove("ctidPid");
    }

    private void errorHttp(String desc, String code) {
        // desc and code are joined with no separator, so desc "failed" and code "E01" give
        // "failedE01"; network errors pass an empty code.
        UtilVer.showToast(desc + code);
        tv_showcode.setText(String.format("%s%s", desc, code));
        errorHttp();
    }

    /**
     * Each call replaces txtError's listener. Tapping it hides the error and restarts from
     * getApplyData with isPic "1", which redraws the code.
     */
    private void errorHttp() {
        iv_showCode.setImageBitmap(null);
        loadError.setVisibility(View.GONE);
        txtError.setVisibility(View.VISIBLE);
        txtError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadError.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);
                tv_showcode.setText("正在获取二维码数据");
                loadError.setVisibility(View.VISIBLE);
                getApplyData(mCtid, "1");
            }
        });
    }

    /**
     * Leaving both loadError and txtError gone is what enables tap-to-refresh on iv_showCode.
     */
    private void showCode() {
        tv_showcode.setText("请让对方扫描二维码进行身份认证");
        iv_showCode.setImageBitmap(mBitmap);
        loadError.setVisibility(View.GONE);
        txtError.setVisibility(View.GONE);

    }

    @OnClick(R.id.btn_back)
    public void BtnBack() {
        onBackPressed();
    }
}
