/*
 * Package-private empty class with no members or behaviour.
 */
package cn.galtatix.support;

class Placeholder {
}
