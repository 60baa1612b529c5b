/*
 * Contract for an identification flow that yields a result of type R: start takes status data, a
 * Handler and the host Activity, stop ends it, and getters expose its name, factors, filter,
 * config and result.
 */
package cn.miletro.teeidentify_lib.ui.contract;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;

import cn.miletro.teeidentify_lib.ui.flow.model.ConfigData;
import cn.miletro.teeidentify_lib.ui.flow.model.StatusData;

import com.miletro.teeidentify_lib.beans.FactorsEnc;

public interface IdentifyFlow<R> {
   void start(StatusData status, Handler handler, Activity activity);

   String getName();

   FactorsEnc getFactors();

   IntentFilter getFilter();

   void stop();

   ConfigData getConfig();

   R getResult();
}
