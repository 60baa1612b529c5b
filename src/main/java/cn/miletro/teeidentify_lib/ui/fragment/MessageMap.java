/*
 * A SparseArray preloaded with the four face-detection status codes, 256 to 259, and their display
 * texts, used by FaceStatus.
 */
package cn.miletro.teeidentify_lib.ui.fragment;

import android.util.SparseArray;

class MessageMap extends SparseArray<String> {
    final FaceStatus owner;

    MessageMap(FaceStatus owner, int size) {
        super(size);
        this.owner = owner;
        this.put(256, "没有检测到人脸");
        this.put(257, "检测中");
        this.put(258, "检测出结果, 结果为真人");
        this.put(259, "检测出结果, 结果为hack");
    }
}
