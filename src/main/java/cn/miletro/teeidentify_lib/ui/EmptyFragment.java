/*
 * Placeholder fragment whose whole view is a TextView painted a random colour. It logs
 * construction and teardown under a debug tag.
 */
package cn.miletro.teeidentify_lib.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.ui.base.BaseFragment;

import java.util.Random;

public class EmptyFragment extends BaseFragment {
  /**
   * Builds a "#rrggbb" string. Each channel comes from nextInt(0x100), so it is 0 to 255, written
   * in hex and left-padded to two digits. For example, 10, 255 and 60 give "#0aff3c".
   */
  private static String randomColor() {
    Random random = new Random();

    String r = Integer.toHexString(random.nextInt(0x100));
    String g = Integer.toHexString(random.nextInt(0x100));
    String b = Integer.toHexString(random.nextInt(0x100));

    r = r.length() == 1 ? "0" + r : r;
    g = g.length() == 1 ? "0" + g : g;
    b = b.length() == 1 ? "0" + b : b;

    return "#" + r + g + b;
  }

  public EmptyFragment() {
    DebugLog.info("linw-ctc", getClass().getName() + " init...");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    TextView view = new TextView(inflater.getContext());
    // A new colour is picked every time the view is created, so a rebuilt view gets a different
    // colour.
    view.setBackgroundColor(Color.parseColor(randomColor()));
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    DebugLog.info("linw-ctc", getClass().getSimpleName() + " onDestroyView");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLog.info("linw-ctc", getClass().getSimpleName() + " onDestroy");
  }
}
