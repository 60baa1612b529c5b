package com.velratix.tools;

/**
 * The permission checker the screens declare (they never build one).
 */
public class PermissionsChecker {
}
