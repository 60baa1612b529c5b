/*
 * Loads the current user's authentication records from a server and shows them as a list. onCreate
 * opens a progress dialog and starts run_sendToServer on a new thread. That thread stores the raw
 * reply in verifyResult and posts a message to mHandler, which runs on the main thread, closes the
 * dialog and then either shows an error or calls parseResult. parseResult checks the reply code
 * and passes the record array to initRecordList. initRecordList masks names and ID numbers into
 * ShowResultBean rows in stateList and attaches CommonAdapter to display them.
 */
package com.rendavan.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.ShowResultBean;
import com.rendavan.bean.VerValues;
import com.rendavan.http.HttpParams;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.view.ListViewForScrollView;
import com.rendavan.bean.Values;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShowCodeResultRecordActivity extends BaseActivity {

    private Context context;
    private ListViewForScrollView lv_cer;
    private AlertDialog.Builder alertDialog;

    private String listResult = "";
    /**
     * Written by the worker thread before it posts SUCCESS_RESULT, and read by mHandler only after
     * that message arrives, so the message acts as the hand-off point.
     */
    private String verifyResult = "";

    /**
     * Rows shown by CommonAdapter; only initRecordList adds to it, before it attaches the adapter.
     */
    private List<ShowResultBean> stateList = new ArrayList<>();
    private CommonAdapter mCommonAdapter = new CommonAdapter();

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch views. Every message first dismisses the progress dialog, whatever its
     * kind.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            SSUtil.disDig();
            switch (msg.what){
                case Values.ERROR_CONNECT:
                    alertText("", "请检查网络连接");
                    break;
                case Values.SUCCESS_RESULT:
                    parseResult(verifyResult);
                    break;
                case Values.ERROR_PARSERESULT:
                    alertText("", "解析服务器返回数据失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the thread started in onCreate; it touches no views and reports back only through
     * mHandler.
     */
    Runnable run_sendToServer = new Runnable() {
        @Override
        public void run() {
            HttpParams params = HttpParams.createSweepCodeResult(ShowCodeResultRecordActivity.this);
            params.setPicture(ProcessValues.pic);
            params.setToken(VerValues.CODE_SWEEP_RESULT);
            verifyResult = HttpVer.sweepVerifyRecord(getApplicationContext(), params);
            Utilss.logStr("verifyResult:" + verifyResult);
            // A reply that passes this check still goes through parseResult, whose own failures
            // post ERROR_PARSERESULT.
            if (Utilss.checkStringValue(verifyResult)){
                mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
            } else {
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    /**
     * Scratch values shared across loop iterations in initRecordList; each iteration assigns all
     * of them before building its row.
     */
    private String id2 = "";
    private String userName = "";
    private String idHead = "";
    private String idMask = "";
    private String idTail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcode_recordresult);
        ButterKnife.bind(this);
        alertDialog = new AlertDialog.Builder(this);
        context = this;
        lv_cer = (ListViewForScrollView) findViewById(R.id.lv_cerList);
        // Every touch on the list is routed to ListTouch.
        lv_cer.setOnTouchListener(new ListTouch());
        // The dialog must be shown before the worker starts, because mHandler dismisses it when
        // the worker posts its result.
        SSUtil.showDig("正在获取认证记录...", this);
        new Thread(run_sendToServer).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For the back key the screen is finished here, and the event still goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.btn_back)
    public void BtnBack(){
        finish();
    }

    /**
     * Returns true for every action, so it consumes all touch events and the ListView never
     * handles them itself.
     */
    class ListTouch implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    }

    /**
     * Shows a prompt dialog with the given message on the UI thread.
     */
    private void alertText(final String title, final String message)
    {
        // Posts to the UI thread so it can be called from any thread; it reuses the one builder
        // created in onCreate.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }

    private void parseResult(String result){
        try {
            JSONObject object;
            UtilVer.logStr("record json:" + result);
            // nextValue returns whatever JSON value the text starts with, so a reply that is not
            // an object makes this cast throw, and the catch reports it as a parse error.
            object = (JSONObject) new JSONTokener(result).nextValue();
            // Code "0" means the message field holds the record array; with any other code,
            // message is read as text and shown in the dialog.
            if (object.getString("code").equals("0")){
                initRecordList(object.getJSONArray("message"));
            } else {
                alertText("", object.getString("message"));
            }
        } catch (Exception e){
            e.printStackTrace();
            // Posting ERROR_PARSERESULT re-enters mHandler, which dismisses the dialog again and
            // shows the parse-failure alert.
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    private void initRecordList(JSONArray recordArr){
        try {
            // An empty array still produces one row: a placeholder bean whose only field set is
            // the name, holding the "no records" text.
            if (recordArr.length() <= 0){
                ShowResultBean bean = new ShowResultBean();
                bean.setIdname("该用户下暂无认证记录");
                stateList.add(bean);
            } else {

                int size = recordArr.length();
                for (int i = 0; i < size; i++){

                    JSONObject object = recordArr.getJSONObject(i);
                    ShowResultBean bean = new ShowResultBean();
                    String authResult= object.getString("authresult");
                    String authTime = object.getString("authtime");
                    String authMode = object.getString("authmode");
                    String authType = object.getString("authtype");
                    String authSence = object.getString("authsence");
                    String idName = object.getString("idname");
                    Utilss.logStr("name:" + idName + "length:" + idName.length());
                    // A missing key makes getString throw, which aborts the whole loop through the
                    // catch below.
                    id2 = object.getString("idnum");

                    if (!Utilss.checkStringValue(idName) || idName.length() == 0){
                        userName = "";
                    } else {
                        // Replaces only the first character: "Lee" becomes "*ee".
                        userName = "*" + idName.substring(1, idName.length());
                    }

                    if (!Utilss.checkStringValue(id2) || id2.length() == 0){

                        idHead = "";
                        idMask = "";
                        idTail = "";
                    } else {
                        // Keeps the first 3 and everything from index 14 on, with 11 fixed stars
                        // between them. For an 18-character value "ABCDEFGHIJKLMNOPQR", this gives
                        // "ABC" + "***********" + "OPQR". A value shorter than 14 characters
                        // throws here and is reported as a parse error.
                        idHead = id2.substring(0, 3);
                        idMask = "***********";
                        idTail = id2.substring(14, id2.length());
                    }
                    bean.setAuthtype(authType);
                    bean.setAuthmode(authMode);
                    bean.setAuthresult(authResult);
                    bean.setIdnum(idHead+idMask+idTail);
                    bean.setIdname(userName);
                    bean.setAuthtime(authTime);
                    bean.setAuthsence(authSence);

                    // Only these two exact result texts select an icon; any other result leaves
                    // the bean's picture unset, so the row shows no icon.
                    if (authResult.equals("认证通过")){
                        bean.setPic(this.getResources().getDrawable(R.drawable.icon_success_cer));
                    } else if (authResult.equals("认证不通过")){
                        bean.setPic(this.getResources().getDrawable(R.drawable.icon_error_cer));
                    }

                    stateList.add(bean);
                }
            }

            // The adapter is attached only after every row is built. If a row throws, the rows
            // already added stay in stateList, but the list is never shown.
            lv_cer.setAdapter(mCommonAdapter);

        } catch (Exception e){
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Reads stateList directly, so it shows whatever initRecordList added before the adapter was
     * set.
     */
    private class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            // stateList is initialized at declaration, so this guard returns the list size in
            // practice.
            if (stateList != null){
                size = stateList.size();
                Utilss.logStr("size:" + size);
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            ShowResultBean item = null;
            if (stateList != null){
                item = stateList.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                // A new row is inflated only when the list has no recycled view to reuse; recycled
                // views carry their ViewHolder in the tag.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_showcoderesult, null);
                holder = new ViewHolder();
                holder.tv_cerResult = (TextView) convertView.findViewById(R.id.tv_cer_result);
                holder.iv_cerIcon = (ImageView) convertView.findViewById(R.id.iv_cer_result);
                holder.tv_cerTime = (TextView) convertView.findViewById(R.id.tv_cer_time);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_nameValue);
                holder.tv_id2 = (TextView) convertView.findViewById(R.id.tv_id2Value);
                holder.tv_showcode_mode = (TextView) convertView.findViewById(R.id.tv_showcode_mode);
                holder.tv_showcode_type = (TextView) convertView.findViewById(R.id.tv_showcode_type);
                holder.tv_showcode_sence = (TextView) convertView.findViewById(R.id.tv_showcode_sence);
                holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.re_cerList);
                // An empty click listener makes the row clickable but triggers no action.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each call, because a recycled view still shows the previous
            // row's values.
            ShowResultBean bean = stateList.get(position);
            holder.tv_cerResult.setText(bean.getAuthresult());
            holder.tv_cerTime.setText(bean.getAuthtime());
            holder.tv_id2.setText(bean.getIdnum());
            holder.tv_name.setText(bean.getIdname());
            holder.iv_cerIcon.setImageDrawable(bean.getPic());
            holder.tv_showcode_type.setText(bean.getAuthtype());
            holder.tv_showcode_mode.setText(bean.getAuthmode());
            holder.tv_showcode_sence.setText(bean.getAuthsence());

            return convertView;
        }

            /**
             * Caches a row's child views so getView does not repeat findViewById when a view is
             * recycled.
             */
            private class ViewHolder{

                TextView tv_cerResult;
                TextView tv_cerTime;
                TextView tv_name;
                TextView tv_id2;
                TextView tv_showcode_mode;
                TextView tv_showcode_type;
                TextView tv_showcode_sence;
                ImageView iv_cerIcon;
                RelativeLayout parentLayout;
            }
    }


}
