/*
 * Shows the logged-in user's past verification records in a list. onCreate sets up the widgets,
 * binds the views and calls initData, which shows a progress dialog and runs runGetList on a new
 * thread. That thread stores the raw reply in listResult and signals mHandler, which dismisses the
 * dialog and, on success, calls parseResult on the main thread. parseResult passes the message
 * array to initRecordList, which masks names and ID numbers into CerListBean entries in stateList
 * and then attaches CommonAdapter to the ListView. Network, server and parse failures each end in
 * an alert dialog.
 */
package com.rendavan.activity;

import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilavex.verprocess.R;
import com.velratix.tools.Params;
import com.velratix.toolss.Utilss;
import com.ralvitra.liveness.sample.utils.SSUtil;
import com.velratix.BaseActivity;
import com.rendavan.bean.CerListBean;
import com.rendavan.bean.VerValues;
import com.rendavan.http.HttpVer;
import com.rendavan.toolss.UtilVer;
import com.rendavan.bean.Values;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecordActivity extends BaseActivity {

    @Bind(R.id.btn_back)
    RelativeLayout btn_back;

    /**
     * Set in onCreate before initData, because runGetList reads it on the worker thread.
     */
    private Context context;

    private ListView lv_cer;

    /**
     * Created with the activity but attached to lv_cer only after initRecordList has filled
     * stateList.
     */
    private CommonAdapter mCommonAdapter = new CommonAdapter();

    /**
     * Backing list for CommonAdapter. Entries are only appended, and initData runs once per
     * activity instance, so the list holds the records from one load.
     */
    private List<CerListBean> stateList = new ArrayList<CerListBean>();

    /**
     * runGetList writes this before it posts SUCCESS_RESULT, and mHandler reads it when that
     * message arrives, so the value is in place before it is parsed.
     */
    private String listResult = "";

    ProgressDialog myDialog;

    private AlertDialog.Builder alertDialog;

    @OnClick(R.id.btn_back)
    public void BtnBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWidgets() {
        lv_cer = (ListView) findViewById(R.id.lv_cerList);
        myDialog = new ProgressDialog(this);
        alertDialog = new AlertDialog.Builder(this);
        // The listener returns false for every event, so the list still scrolls.
        lv_cer.setOnTouchListener(new ListTouch());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        context = this;
        initWidgets();
        // initData has to come after initWidgets and the context assignment, because the request
        // reads context and the reply path uses lv_cer and alertDialog.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        SSUtil.showDig("正在获取认证记录...", context);
        new Thread(runGetList).start();
    }

    Runnable runGetList = new Runnable() {
        @Override
        public void run() {
            try {
                // Builds the request from the process parameters, with VerValues.APPTYPE as both
                // app type and subtype, plus the stored login name.
                Params params = Utilss.createProcess(context);
                params.setApptype(VerValues.APPTYPE);
                params.setSubtype(VerValues.APPTYPE);
                params.setLoginname(UtilVer.getLoginName(context));
                listResult = HttpVer.recordQuery(getApplicationContext(), params);
                // Any reply that passes checkStringValue counts as delivered here. parseResult
                // later decides from the code field whether the server accepted the query.
                if (Utilss.checkStringValue(listResult)) {
                    mHandler.sendEmptyMessage(Values.SUCCESS_RESULT);
                } else {
                    mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
                }
            } catch (Exception e) {
                // Exceptions thrown while building or sending the request are reported as a
                // connection error.
                e.printStackTrace();
                mHandler.sendEmptyMessage(Values.ERROR_CONNECT);
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so handleMessage, and parseResult
     * with it, run on the thread that may touch the list.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including an ERROR_PARSERESULT that parseResult or
            // initRecordList posts back here.
            SSUtil.disDig();
            switch (msg.what) {
                case Values.ERROR_CONNECT:
                    alertText("", "请检查网络连接");
                    break;

                case Values.SUCCESS_RESULT:
                    parseResult(listResult);
                    break;

                case Values.ERROR_PARSERESULT:
                    alertText("", "解析服务器返回数据失败");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void alertText(String title, final String message) {
        // Posting to the UI thread lets any thread call this. Each alert gets the same fixed title
        // and a single dismiss button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
            }
        });
    }

    private void parseResult(String result) {
        JSONObject jsonObject;
        try {
            UtilVer.logStr("record json:" + result);
            // Expects a JSON object with code "0" on success, in which case message holds the
            // record array. For any other code, message is error text shown to the user.
            jsonObject = (JSONObject) new JSONTokener(result).nextValue();
            if (jsonObject.getString("code").equals("0")) {
                initRecordList(jsonObject.getJSONArray("message"));
            } else {
                alertText("", jsonObject.getString("message"));
            }
        } catch (Exception e) {
            // A reply that is not an object, or that lacks a field, ends here and is posted again
            // as ERROR_PARSERESULT.
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    /**
     * Scratch values for one record. Each pass of the loop in initRecordList overwrites them.
     */
    private String id2 = "";
    private String userName = "";
    private String idHead = "";
    private String idMask = "";
    private String idTail = "";

    private void initRecordList(JSONArray recordList) {
        try {
            // An empty array becomes a single placeholder row that carries only a name text, so
            // the list is never blank.
            if(recordList.length()<=0){
                CerListBean cerListBean = new CerListBean();
                cerListBean.setYzName("该用户下暂无认证记录");
                stateList.add(cerListBean);
            }else{
                for (int i = 0; i < recordList.length(); i++) {
                    JSONObject cerObj = recordList.getJSONObject(i);
                    CerListBean cerListBean = new CerListBean();
                    String result = cerObj.getString("result");
                    String authdate = cerObj.getString("authdate");
                    String name = cerObj.getString("username");
                    Utilss.logStr("name:"+name+"length:"+name.length());
                    id2 = cerObj.getString("idcard");
                    // Replaces the first character with an asterisk, so a three-character name
                    // "ABC" becomes "*BC". An empty or rejected name is shown as empty.
                    if(Utilss.checkStringValue(name)&&name.length()!=0){
                        userName = "*"+name.substring(1, name.length());
                    }else{
                        userName ="";
                    }
                    // Keeps the first 3 characters and everything from index 14 on, with 11
                    // asterisks between them, so an 18-character ID shows 3 + 11 + 4 = 18
                    // characters. An ID shorter than 14 characters makes substring throw, and the
                    // catch reports that as a parse error.
                    if(Utilss.checkStringValue(id2)&&id2.length()!=0){
                        idHead = id2.substring(0, 3);
                        idMask = "***********";
                        idTail = id2.substring(14, id2.length());
                    }else{
                        idHead ="";
                        idMask ="";
                        idTail ="";
                    }
                    cerListBean.setYzResult(result);
                    cerListBean.setYzID2(idHead+idMask+idTail);
                    cerListBean.setYzName(userName);
                    cerListBean.setYzTime(authdate);
                    // Chooses the icon by exact result text. Any other text stores null, which
                    // also clears whatever icon a recycled row still shows.
                    if (result.equals("认证不通过")) {
                        cerListBean.setYzImg(getResources().getDrawable(R.drawable.icon_error_cer));
                    } else if (result.equals("认证通过")) {
                        cerListBean.setYzImg(getResources().getDrawable(R.drawable.icon_success_cer));
                    } else {
                        cerListBean.setYzImg(null);
                    }
                    stateList.add(cerListBean);
                }
            }

            // The adapter is attached only after the loop completes. An exception partway through
            // skips this line, so no list is shown.
            lv_cer.setAdapter(mCommonAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Values.ERROR_PARSERESULT);
        }
    }

    private class CommonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (stateList != null) {
                Utilss.logStr("size:"+stateList.size());
                return stateList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (stateList != null) {
                return stateList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // New rows are inflated and their child views cached in a ViewHolder tag, while
            // recycled rows reuse the cached views. For this reason every field must be set again
            // below, or a row would show old data.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_cerlist3, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_ywlx = (TextView) convertView.findViewById(R.id.tv_cer_ywlx);
                viewHolder.tv_cerResult = (TextView) convertView.findViewById(R.id.tv_cer_result);
                viewHolder.iv_cerIcon = (ImageView) convertView.findViewById(R.id.iv_cer_result);
                viewHolder.tv_cerTime = (TextView) convertView.findViewById(R.id.tv_cer_time);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_nameValue);
                viewHolder.tv_id2 = (TextView) convertView.findViewById(R.id.tv_id2Value);
                viewHolder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.re_cerList);
                viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CerListBean cerListBean = stateList.get(position);
            viewHolder.tv_ywlx.setText(cerListBean.getYwlx());
            viewHolder.tv_cerResult.setText(cerListBean.getYzResult());
            viewHolder.tv_cerTime.setText(cerListBean.getYzTime());
            viewHolder.tv_id2.setText(cerListBean.getYzID2());
            viewHolder.tv_name.setText(cerListBean.getYzName());
            viewHolder.iv_cerIcon.setImageDrawable(cerListBean.getYzImg());

            return convertView;
        }

        private class ViewHolder {
            TextView tv_ywlx;
            TextView tv_cerResult;
            TextView tv_cerTime;
            TextView tv_id2;
            TextView tv_name;
            ImageView iv_cerIcon;
            RelativeLayout parentLayout;
        }
    }


    /**
     * Sees every touch without acting on it or consuming it.
     */
    class ListTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every case only breaks, so the action value never changes the result.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return false;
        }
    }
}
