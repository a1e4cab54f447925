// Stand-in for an internal of the Baidu walk-navigation SDK, needed only so that
// src/main/java/com/baidu/platform/comapi/wnplatform/i/h.java compiles: a listener of location
// fixes (datastruct.a).
package com.baidu.platform.comapi.wnplatform.k;

public interface b {
    void a(com.baidu.platform.comapi.wnplatform.model.datastruct.a locationInfo);
}
