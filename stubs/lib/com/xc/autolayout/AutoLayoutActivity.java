package com.xc.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the AutoLayout library's AutoLayoutActivity: a compat activity whose layouts are
 * used as written, without rescaling pixel sizes to a design size.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
