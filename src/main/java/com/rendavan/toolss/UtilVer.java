package com.rendavan.toolss;

import com.velratix.toolss.Utilss;

/**
 * The screens' helpers, which are those of Utilss.
 */
public class UtilVer extends Utilss {
}
