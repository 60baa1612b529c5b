// Stand-in for the framework's own declaration (framework.aidl), which Debian does not ship.
package android.os;

parcelable ParcelFileDescriptor;
